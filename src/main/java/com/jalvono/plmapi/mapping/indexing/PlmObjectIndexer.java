package com.jalvono.plmapi.mapping.indexing;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PlmObjectIndexer creates and maintains a local index of PlmObjects,
 * keyed by ids generated from the values of the configured index fields.
 */
public class PlmObjectIndexer {
	private static Logger log = Trace.getLogger(PlmObjectIndexer.class);

	private Map<String, List> indexerMap;

	// An index on the possible keys
	private Map<Integer, PlmObject> index = new HashMap<Integer, PlmObject>();

	/**
	 * @param plmObject
	 */
	public void index(PlmObject plmObject) {
		if (null == plmObject) {
			log.debug("The given PlmObject asked to be indexed was null.");
			return;
		}

		// setIndexMap must have been called first, and the map must hold a list for this class
		// name.
		List<KeyValueRecord> keyRecList = indexerMap.get(plmObject.getEntity()
				.getClassName());

		for(KeyValueRecord keyValueRecord:keyRecList){
			if (KeyValueRecord.Status.HAS_KEY_VALUE.equals(keyValueRecord
					.getKeyRecStatus())) {
				Integer id = generateId(plmObject, keyValueRecord);
				if (id != null) {
					// Replaces any object already held under this id, unlike addToIndex. An object
					// gets one entry for each record that has key values.
					index.put(id, plmObject);
				}
			} else {
				log
						.debug("A PlmObject was tried to index that did not have plm-api-names specified in the index."
								+ "\nDetails:" + keyValueRecord.toString());
			}
		}
	}

	/**
	 * Builds the id from the hash of the concatenated values of the index
	 * fields.
	 * 
	 * @return the id, or null if the record has no value fields or a field
	 *         could not be read
	 */
	private Integer generateId(PlmObject plmObject, KeyValueRecord keyValueRecord) {
		String[] keys = keyValueRecord.getValueStrArray();
		// With no value fields this record yields no id.
		if(keys == null){
			return null;
		}
		StringBuffer sBuf = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			try {
				String attributeName = plmObject.getEntity().getAttributeName(
						keys[i]);
				if (null != attributeName) {
					String value = plmObject.getAttributeValue(attributeName);
					sBuf = sBuf.append((value != null) ? value : "");
				} else {
					if (log.isDebugEnabled()) {
						log
								.debug("No attribute name was found for the supposedly class attribute "
										+ keys[i]
										+ ".Assuming that this attribute is same for all entities of class =\""
										+ plmObject.getEntity().getClassName()
										+ "\". Trying to continue indexing the plmObject with the attribute "
										+ keys[i] + ".");
					}
					// With no mapped attribute name, the key itself is read as the attribute name.
					String value = plmObject.getAttributeValue(keys[i]);
					sBuf = sBuf.append((value != null) ? value : "");
				}
			} catch (PlmException e) {
				if (log.isDebugEnabled()) {
					StringBuffer sDebugBuf = new StringBuffer(
							"One of the key fields needed for indexing was not found. This index as not created.");
					sDebugBuf.append("Details of it are as follows:\n").append(
							plmObject.getEntity().getName()).append(
							"Index fields = " + keys[0] + ", ");
					for (int j = 1; j < keys.length; j++) {
						sDebugBuf.append("," + keys[j]);
					}
					log.debug(sDebugBuf);
				}
				log.printStackTrace(e);
				// One unreadable field drops the id for this record only; the remaining records
				// are still tried.
				return null;
			}
		}
		// Values are joined with no separator before hashing, so "ab","c" and "a","bc" give the
		// same id; null and empty values also give the same id.
		Integer id = Integer.valueOf(new String(sBuf).hashCode());
		log.debug("The generated id is " + id.intValue());
		return id;
	}

	/**
	 * Adds the object only if the id is not indexed yet; existing entries are
	 * not overwritten.
	 */
	public void addToIndex(Integer keyId, PlmObject plmObject) {
		// The first object stored under an id is kept.
		if (!index.containsKey(keyId)) {
			index.put(keyId, plmObject);
		}
	}

	/**
	 * 
	 * @return RCS keys.
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	/**
	 * 
	 * @return a String which can be checked into RCS.
	 */
	public static String getClassRCSId() {
		return "$Id: PlmObjectIndexer.java,v 34.2 2007/06/06 11:53:56 jdoe Exp $";
	}

	/**
	 * @param indexerMapLcl
	 *            the map of the index maps to be set
	 */
	public void setIndexMap(Map<String, List> indexerMapLcl) {
		indexerMap = indexerMapLcl;
	}

	public PlmObject get(Integer keyId) {
		// Null when nothing is indexed under the id.
		return index.get(keyId);
	}
	
	public void clearIndex(){
		log.debug("Clearing the index of PlmObjects");
		index.clear();
	}

}

package com.jalvono.plmapi.mapping.indexing;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.share.xml.XmlException;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 
 * MappingKeyManager tracks the index configured in the plm-api-sdk.xml
 * <p/>
 * <b>NOTE: This is not a thread save object, and as of now, does not offer any
 * configurable reinitialization mechanism.</b>
 */
public final class MappingKeyManager {
	/**
	 * Lookups through the static getKeyRecord never load the configuration; only getInstance does.
	 */
	private static Logger log = Trace.getLogger(MappingKeyManager.class);

	private static MappingKeyManager uniqueInstance;

	private static URL sConfigurationURL;

	private static String sConfigurationLocation = "/plm-api-sdk.xml";

	private static final String ELEMENT_PLM_OBJECT_INDEXER = "plm-object-indexer";

	private static final String XPATH_PLM_OBJ_INDEXER_ELEMENT = "/plm-api-sdk/plm-object-indexer";

	private static final String ELEMENT_INDEX_ELEMENT = "index";

	private static final String ELEMENT_INDEX_REFERENT = "index-referent";

	private static final String ELEMENT_INDEX_FIELD = "field";

	private static final String ATTRIB_AXML_NAME = "axml-name";

	private static final String ATTRIB_PLMAPI_CLASS_NAME = "plmapi-class-name";

	private static final String ATTRIB_NAME = "name";

	private static final String ELEMENT_CLASS = "class";

	private static XmlDocument mMappingsDoc;

	/**
	 * Maps each index-referent name to its record. The names are global across all class elements,
	 * not scoped per class.
	 */
	private static HashMap<String, KeyValueRecord> keyMaps = new HashMap<String, KeyValueRecord>();

	private static PlmObjectIndexer plmObjIndexer;

	/**
	 * <p/>
	 * 
	 * MappingKeyManager is a singleton object, and the constructor of this
	 * object is private. The first call loads the configuration file and
	 * builds the index definitions.
	 * <p/>
	 * 
	 * @throws PlmException
	 */

	public static synchronized MappingKeyManager getInstance()
			throws PlmException {
		// Loading runs inside this synchronized method, so the static maps are built once. If the
		// constructor throws, uniqueInstance stays null and the next call tries again.
		if (uniqueInstance == null) {
			uniqueInstance = new MappingKeyManager();
		}
		return uniqueInstance;
	}

	/**
	 * Order matters: preInit loads the document, init reads it, and postInit drops it. Without
	 * preInit, init has no document to read.
	 */
	private MappingKeyManager() throws PlmException {
		preInit();
		init();
		postInit();
	}

	/**
	 * Returns the record registered for the given index-referent name, or an
	 * EMPTY_DUMMY record if there is none.
	 */
	public static KeyValueRecord getKeyRecord(String axmlElementName) {
		// Before the first getInstance call this map is empty, so every lookup falls back to a new
		// record.
		KeyValueRecord keyRecord = keyMaps.get(axmlElementName);
		if (null == keyRecord) {
			// A miss builds a new record on every call; callers never share it.
			keyRecord = new KeyValueRecord();
		}
		return keyRecord;
	}

	/**
	 * Post init to be used to post process after the init is done
	 */
	private static void postInit() {
		// postProcess
		mMappingsDoc = null;

	}

	private static void preInit() throws PlmException {
		// preProcess
		if (null == sConfigurationURL) {
			// The URL is searched only when none is set yet; once found, it is reused by later
			// loads.
			sConfigurationURL = URLHelper.search(sConfigurationLocation);
		}

		if (null == sConfigurationURL) {
			throw new PlmException("Unable to find definition file at: "
					+ sConfigurationLocation);
		}
		try {
			mMappingsDoc = new XmlDocument(sConfigurationURL);
		} catch (XmlException e) {
			String msg = "Unexpected error while loading XML configuration file at "
					+ sConfigurationLocation;
			log.debug(msg, e);
			throw new PlmException(msg, e);
		}
	}

	/**
	 * 
	 * Reads the index definitions of the plm-object-indexer element.
	 * <p/>
	 * <b>PRECONDITION: The XmlDocument mMappingsDoc is INITIALIZED.</b>
	 * <p/>
	 * To populate mMappingsDoc, call preInit() before using this method.
	 * <p/>
	 * For each class element, a KeyValueRecord is built from the fields of
	 * every index element, registered under each of its index-referent names,
	 * and the records of all classes are handed to the PlmObjectIndexer.
	 * <p/>
	 * 
	 * @throws PlmException
	 *             when some unexpected error happens or some assertions fail.
	 */
	private static void init() throws PlmException {
		plmObjIndexer = new PlmObjectIndexer();
		XmlElement plmObjIndexerElement = mMappingsDoc
				.getElement(XPATH_PLM_OBJ_INDEXER_ELEMENT);
		List<XmlElement> objectElements = plmObjIndexerElement
				.getElements(ELEMENT_CLASS);

		// Keyed by the class element's name attribute. A repeated class name replaces the earlier
		// class's list.
		HashMap<String, List> indexerMap = new HashMap<String, List>();
		for (XmlElement objectElement : objectElements) {
			Vector<KeyValueRecord> keyRecordList = new Vector<KeyValueRecord>();
			List<XmlElement> indexElements = objectElement
					.getElements(ELEMENT_INDEX_ELEMENT);

			for (XmlElement indexElement : indexElements) {
				List<XmlElement> fieldElements = indexElement
						.getElements(ELEMENT_INDEX_FIELD);
				// The TreeMap keeps fields sorted by axml-name, so field order in the XML does not
				// matter. A repeated axml-name in one index keeps the last plmapi-class-name.
				TreeMap<String, String> treeMap = new TreeMap<String, String>();
				KeyValueRecord.Status status = KeyValueRecord.Status.HAS_KEY_VALUE;

				// Counts fields without a plmapi-class-name. An index is either all key-value
				// (HAS_KEY_VALUE) or all key-only (HAS_KEY_ONLY). For example, 3 fields with 1
				// missing gives count 1 < 3 and is rejected.
				int count = 0;
				for (XmlElement fieldElement : fieldElements) {
					String key = fieldElement
							.getAttributeValue(ATTRIB_AXML_NAME);
					if (StringHelper.isEmpty(key)) {
						String msg = ATTRIB_AXML_NAME
								+ " should have a value in the xml "
								+ fieldElement.toString();
						log.debug(msg);
						throw new PlmException(msg);
					}
					String value = fieldElement
							.getAttributeValue(ATTRIB_PLMAPI_CLASS_NAME);
					treeMap.put(key, value);
					if (StringHelper.isEmpty(value)) {
						status = KeyValueRecord.Status.HAS_KEY_ONLY;
						count++;
					}
				}

				if (count != 0 && count < fieldElements.size()) {
					String msg = "Some \"axml-name\" attributes were found without any corresponding "
							+ "\"plmapi-class-name\" attributes.\n"
							+ "Offending settings found for object \""
							+ indexElement.getParent().getAttributeValue(
									ATTRIB_NAME) + "\"." + "This mode is not supported.";
					log.debug(msg);
					throw new PlmException(msg);
				}

				// An index with no field elements produces no record, and its referents are not
				// registered.
				if (treeMap.size() > 0) {
					KeyValueRecord keyValueRecord = new KeyValueRecord(status,
							treeMap);
					List<XmlElement> referentElements = indexElement
							.getElements(ELEMENT_INDEX_REFERENT);
					for (XmlElement referent : referentElements) {
						String key = referent.getText();
						// Listing a referent again is accepted only when KeyValueRecord.equals
						// reports the two records equal.
						if (keyMaps.containsKey(key)) {
							if (!keyMaps.get(key).equals(keyValueRecord)) {
								String msg = "Multiple index definitions found for the name "
										+ "index-referent=\""
										+ key
										+ "\". One index-referent name can only refer to "
										+ "one and only one index. Offending definitions are "
										+ "as follows:\n"
										+ keyValueRecord.toString()
										+ "\n"
										+ keyMaps.get(key).toString();
								log.debug(msg);
								throw new PlmException(msg);
							}
						} else {
							// The first definition of a referent name is the one stored.
							keyMaps.put(key, keyValueRecord);
						}
					}
					// The record is kept for the class even when the index lists no referent.
					keyRecordList.add(keyValueRecord);
				}
			}
			indexerMap.put(objectElement.getAttributeValue(ATTRIB_NAME),
					keyRecordList);
		}
		plmObjIndexer.setIndexMap(indexerMap);
	}

	public PlmObjectIndexer getPlmObjIndexer() {
		return plmObjIndexer;
	}
}

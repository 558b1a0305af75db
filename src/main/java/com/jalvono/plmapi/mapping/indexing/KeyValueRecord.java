package com.jalvono.plmapi.mapping.indexing;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <br/> The object is the record for every key that is there for indexing. This
 * stores all the key value pairs in a TreeMap implementation and the Status of
 * this class. The Status specifies how this object is currently tracking the
 * index. The Status is as follows EMPTY_DUMMY - meaning that this object is not
 * tracking anything. This is useful when something invalid is passed to it.
 * This is done in order to avoid null object returns from the containers. <br/>
 * HAS_KEY_VALUE - this status says that every field in the keyMap has a
 * corresponding PLM field-name. <br/>
 * HAS_KEY_ONLY - this status says that the fields in the keyMap have no
 * corresponding PLM field-names.
 */
public class KeyValueRecord {
	// The log for the class
	private static Logger log = Trace.getLogger(KeyValueRecord.class);

	public enum Status {
		// The dummy status to be used when the tracker initializes, as well as
		// when
		// this is unable to find a particular index requested by the calling
		// object.
		EMPTY_DUMMY,

		// This status specifies that there is a valid Key Value index on a set
		// of fields
		HAS_KEY_VALUE,

		// This status specifies that there is a valid Key index but there is no
		// corresponding PLM field-name specified for it.
		HAS_KEY_ONLY
	}

	// The status to be set for the Key Value record
	private Status keyRecStatus;

	// The keyMap that is being used to track the fields.
	private TreeMap<String, String> keyMap;

	/**
	 * Default constructor
	 * 
	 */
	public KeyValueRecord() {
		log.debug("KeyValueRecord created with Status.EMPTY_DUMMY.");
		// keyMap stays null; the status checks in the getters keep them from reading it.
		keyRecStatus = Status.EMPTY_DUMMY;
	}

	/**
	 * Parametrized Constructor
	 * 
	 */
	public KeyValueRecord(Status findStatus, TreeMap<String, String> keyMapLcl) {

		// Both arguments must be non-null because they are dereferenced for this log message.
		log.debug("KeyValueRecord created with " + findStatus.name()
				+ " and the map having values " + keyMapLcl.toString());
		keyRecStatus = findStatus;
		// The map is stored as given, so later changes by the caller show in this record;
		// getMapEntry returns the map's live entry set.
		keyMap = keyMapLcl;
	}

	/**
	 * @return Returns the keyRecStatus.
	 */
	public Status getKeyRecStatus() {
		return keyRecStatus;
	}

	/**
	 * @return Returns the keys of the keyMap, or null for an EMPTY_DUMMY
	 *         record.
	 */
	public String[] getKeyStrArray() {

		// TreeMap keeps keys sorted, so the key array is ascending and getValueStrArray returns
		// values in the same order, index for index.
		if (!Status.EMPTY_DUMMY.equals(keyRecStatus)) {
			Set<String> set = keyMap.keySet();
			String[] keyArrays = new String[set.size()];
			set.toArray(keyArrays);
			return keyArrays;
		} else {
			return null;
		}
	}

	/**
	 * @return Returns the values of the keyMap if the status is HAS_KEY_VALUE,
	 *         otherwise null.
	 */
	public String[] getValueStrArray() {
		// HAS_KEY_ONLY records return their keys but null values.
		if (Status.HAS_KEY_VALUE.equals(keyRecStatus)) {
			Collection<String> col = keyMap.values();
			String[] valArrays = new String[col.size()];
			col.toArray(valArrays);
			return valArrays;
		} else {
			return null;
		}
	}

	public Set<Map.Entry<String, String>> getMapEntry() {
		if (Status.HAS_KEY_VALUE.equals(keyRecStatus)) {
			return keyMap.entrySet();
		} else {
			return null;
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (null != obj && obj instanceof KeyValueRecord) {
			// Equality and hash code use only keyMap, so records with the same map but different
			// status are equal.
			return keyMap.equals(((KeyValueRecord) obj).keyMap);
		}
		return false;

	}

	@Override
	public int hashCode() {
		return keyMap.hashCode();
	}

	/**
	 * @param keyRecStatusLcl
	 *            The keyRecStatus to set.
	 */
	public void setKeyRecStatus(Status keyRecStatusLcl) {
		// Changing the status leaves keyMap as it is; the getters decide from the status alone
		// whether keyMap is read.
		keyRecStatus = keyRecStatusLcl;
	}

	@Override
	public String toString() {
		return new String("Status=" + keyRecStatus + String.valueOf(keyMap));
	}
}

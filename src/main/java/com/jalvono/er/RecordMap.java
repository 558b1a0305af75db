package com.jalvono.er;

/**
 * The interface of a map of {@link Record} objects.<p>
 */
public interface RecordMap<K> extends java.util.Map<K, Record> {
	/**
	 * Returns true if this Map contains aRecord.
	 */
	boolean contains(Record aRecord);

	/**
	 * Returns the record to which this map maps the specified key.
	 * Returns null if the map contains no mapping for this key.
	 * It is important to note that a null return value can also
	 * indicate that the map previously associated null with the key.
	 */
	Record getRecord(Object key);

	/**
	 * Replaces or adds an association between <U>key</U> and <U>aRecord</U>.
	 * Returns the record previously associated with the given key,
	 * or null if there was no such record. (A null return can also indicate
	 * that the map previously associated null with the given key.)<p>
	 */
	Record putRecord(K key, Record aRecord);

	/**
	 * The key is typed Object like Map.remove, so a key of another type still compiles and simply
	 * matches no entry.
	 */
	Record removeRecord(Object key);
}

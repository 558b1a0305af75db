package com.jalvono.er;

/**
 * The interface of a sorted map of {@link Record} objects.
 */

public interface SortedRecordMap<K> extends RecordMap<K>, java.util.SortedMap<K, Record>
{
	// The record methods are added to avoid having to cast the Object return
	// type into Record
	public Record firstRecord();
	public Record lastRecord();
}

package com.jalvono.er;

/**
 * An interface for a sorted set of Records. No duplicates.
 *
 */

public interface SortedRecordSet extends RecordSet, java.util.SortedSet<Record> {

}

package com.jalvono.er;

/**
 * Accept or reject Record objects.<p>
 *
 */
public interface RecordFilter {
	/**
	 * Filters out the records not accepted. Collection is unchanged,
	 * RecordCollection returned is filtered copy.
	 */
	public RecordCollection filter(RecordCollection aRecordSet);

	/**
	 * Filters out the records not accepted. Array is unchanged,
	 * array of the same type returned is filtered copy.
	 */
	public Record[] filter(Record aRecords[]);

	/**
	 * Predicate: returns true if aRecord is accepted, false if it is not.
	 */
	public boolean accepts(Record aRecord);
}

package com.jalvono.er;

/**
 * The interface of a list of {@link Record} objects.
 *
 * One important aspect of a {@link RecordList} to note is that it contains
 * "fixed" rows (={@link Record}s) only. In order to process all objects that
 * match a given filter criterion, use the
 * {@link RepositoryClass#getRecordList(QuerySelection) getRecordList(QuerySelection)}
 * method in {@link RepositoryClass}.<p>
 */
public interface RecordList extends RecordCollection, java.util.List<Record> {
	/**
	 * Return the record with index aIdx in this collection,
	 * the first {@code Record} has index 0.
	 *
	 * @param aIdx the index.
	 * @return the record with index aIdx.
	 * @throws ArrayIndexOutOfBoundsException if aIdx >= size().
	 * @deprecated use {@link java.util.List#get(int)}
	 */
	@Deprecated
	Record getRecord(int aIdx) throws ArrayIndexOutOfBoundsException;

	/**
	 * Store aRec at index aIdx.
	 * @deprecated use {@link java.util.List#set(int, Object)}
	 */
	@Deprecated
	Record setRecord(int aIdx, Record aRec) throws ArrayIndexOutOfBoundsException;
}

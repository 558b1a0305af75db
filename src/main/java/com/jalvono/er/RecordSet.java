package com.jalvono.er;

/**
 * The interface of a collection of {@link Record} objects without duplicates.
 *
 * This collection is encoded as a Java 2 Set.<p>
 * One important aspect of a {@link RecordSet} to note is that it contains
 * "fixed" rows (={@link Record}) only. In order to process all objects that
 * match a given filter criterion, use the {@link RepositoryClass#getRecordList(QuerySelection) getRecordList(QuerySelection)}
 * method in {@link RepositoryClass}.<p>
 */

public interface RecordSet extends RecordCollection, java.util.Set<Record> {

}

package com.jalvono.er;

import java.util.Collection;

/**
 *  This is a mix of the Java <code>Collection</code> interface, the
 *  <code>RecordIterator</code> interface and an additional
 *  <code>RecordEnumeration</code>.
 */
public interface RecordCollection extends Collection<Record>, Cloneable
{
    /**
     * Returns an empty collection of the same kind.
     */
    public RecordCollection newInstance();

    /**
     * Adds records from an array or an iterator, in addition to the Collection methods.
     */
    public boolean addAll(Record [] foreignRecords);
    public boolean addAll(RecordIterator foreignRecords);

    public RecordIterator records();

    public RecordIterator records(RecordFilter oFilter);

    public RecordEnumeration recordEnumeration();

    /**
     * Keeps the selection that produced this collection.
     */
    public void setQuerySelection(QuerySelection oSelection);

    public QuerySelection getQuerySelection();

    public Object clone();
}

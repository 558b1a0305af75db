// Stand-in for the PLM server SDK (com.jalvono.api): a table of an object.
package com.jalvono.api;

public interface ITable {
    ITwoWayIterator iterator() throws APIException;
    ITwoWayIterator getReferentIterator() throws APIException;
    ITwoWayIterator getTableIterator() throws APIException;
    int size() throws APIException;
    void setPageSize(int size) throws APIException;
    boolean isEmpty() throws APIException;
    boolean isReadOnly() throws APIException;
    /** a Map of attribute id to value, or the referenced object */
    IRow createRow(Object param) throws APIException;
    void removeRow(IRow row) throws APIException;
    void remove(IRow row) throws APIException;
    IAgileSession getSession() throws APIException;
}

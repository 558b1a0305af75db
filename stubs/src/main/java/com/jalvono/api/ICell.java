// Stand-in for the PLM server SDK (com.jalvono.api): a cell of a row.
package com.jalvono.api;

public interface ICell extends IAgileObject {
    Object getId() throws APIException;
    Object getValue() throws APIException;
    /** 1 text, 2 number, 3 date, 4 list, 5 multi-list */
    int getDataType() throws APIException;
    boolean isReadOnly() throws APIException;
    boolean hasDiscoveryPrivilege() throws APIException;
    IAgileList getAvailableValues() throws APIException;
    IAttribute getAttribute() throws APIException;
}

// Stand-in for the PLM server SDK (com.jalvono.api): a business object with class, tables and attributes.
package com.jalvono.api;

import java.util.Map;

public interface IDataObject extends IAgileObject {
    IAgileClass getAgileClass() throws APIException;
    ITable getTable(Object tableId) throws APIException;
    Object getValue(Object attrId) throws APIException;
    void setValue(Object attrId, Object value) throws APIException;
    void setValues(Map values) throws APIException;
    ICell getCell(Object attrId) throws APIException;
    ICell[] getCells() throws APIException;
    void delete() throws APIException;
    void send(IUser[] users, String comment) throws APIException;
    IAgileSession getSession() throws APIException;
}

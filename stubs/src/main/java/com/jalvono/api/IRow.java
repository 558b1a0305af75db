// Stand-in for the PLM server SDK (com.jalvono.api): a table row.
package com.jalvono.api;

import java.util.Map;

public interface IRow {
    Object getValue(Object attrId) throws APIException;
    Map getValues() throws APIException;
    void setValue(Object attrId, Object value) throws APIException;
    void setValues(Map values) throws APIException;
    ICell[] getCells() throws APIException;
    ICell getCell(Object attrId) throws APIException;
    IDataObject getReferent() throws APIException;
    Object getObjectId() throws APIException;
    Object getClassId() throws APIException;
}

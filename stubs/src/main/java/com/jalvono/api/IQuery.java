// Stand-in for the PLM server SDK (com.jalvono.api): a query on a class.
package com.jalvono.api;

public interface IQuery extends IAgileObject {
    void setCriteria(String criteria) throws APIException;
    void setCriteria(String criteria, Object[] params) throws APIException;
    void setParams(Object[] params) throws APIException;
    Object[] getParams() throws APIException;
    void setCaseSensitive(boolean caseSensitive) throws APIException;
    boolean isCaseSensitive() throws APIException;
    void setName(String name) throws APIException;
    void setResultAttributes(IAttribute[] attributes) throws APIException;
    ITable execute() throws APIException;
    void delete() throws APIException;
    void saveAs(String name, IFolder folder) throws APIException;
    String getCriteria() throws APIException;
    IAgileClass getQueryClass() throws APIException;
    /** 1 personal, 2 system */
    int getQueryType() throws APIException;
}

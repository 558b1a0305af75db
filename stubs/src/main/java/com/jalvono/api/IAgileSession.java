// Stand-in for the PLM server SDK (com.jalvono.api): a user's session.
package com.jalvono.api;

public interface IAgileSession {
    boolean isOpen() throws APIException;
    void close() throws APIException;
    IAdmin getAdminInstance() throws APIException;
    IUser getCurrentUser() throws APIException;
    /** a class id or name, and a number or a Map of attribute id to value; null if not found */
    IAgileObject getObject(Object classOrType, Object key) throws APIException;
    /** -4 folder, -5 query, -6 quick search, or a class with its values */
    IAgileObject createObject(Object classOrType, Object params) throws APIException;
    Object getManager(Class type) throws APIException;
    void disableWarning(Integer code) throws APIException;
    void enableWarning(Integer code) throws APIException;
}

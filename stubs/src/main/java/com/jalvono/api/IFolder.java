// Stand-in for the PLM server SDK (com.jalvono.api): a user's folder.
package com.jalvono.api;

import java.util.Iterator;

public interface IFolder extends IAgileObject {
    void add(IAgileObject object) throws APIException;
    void remove(IAgileObject object) throws APIException;
    Iterator iterator() throws APIException;
    Object getParentNode() throws APIException;
    void setName(String name) throws APIException;
    Type getFolderType() throws APIException;

    /** the kind of a folder (FolderConstants.TYPE_*, 0 for a plain folder) */
    interface Type {
        Object getTypeId();
    }
}

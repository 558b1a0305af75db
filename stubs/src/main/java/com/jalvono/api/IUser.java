// Stand-in for the PLM server SDK (com.jalvono.api): a user.
package com.jalvono.api;

public interface IUser extends IDataObject {
    IFolder getFolder(Object folderType) throws APIException;
    boolean hasPrivilege(int privilege, Object object) throws APIException;
}

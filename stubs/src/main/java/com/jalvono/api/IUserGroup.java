// Stand-in for the PLM server SDK (com.jalvono.api): a user group.
package com.jalvono.api;

public interface IUserGroup extends IDataObject {
}

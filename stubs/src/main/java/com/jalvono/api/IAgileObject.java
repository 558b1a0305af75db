// Stand-in for the PLM server SDK (com.jalvono.api): any object of the server.
package com.jalvono.api;

public interface IAgileObject {
    String getName() throws APIException;
    Object getObjectId() throws APIException;
}

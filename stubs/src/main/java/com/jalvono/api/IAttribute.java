// Stand-in for the PLM server SDK (com.jalvono.api): an attribute of a class.
package com.jalvono.api;

public interface IAttribute extends IAgileObject {
    IAgileList getAvailableValues() throws APIException;
    IAgileList getSearchableValues() throws APIException;
}

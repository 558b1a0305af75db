// Stand-in for the PLM server SDK (com.jalvono.api): an auto-number source.
package com.jalvono.api;

public interface IAutoNumber {
    Object getId() throws APIException;
    String getName() throws APIException;
    String getNextNumber() throws APIException;
    Object getObjectId() throws APIException;
}

// Stand-in for the PLM server SDK (com.jalvono.api): a workflow status.
package com.jalvono.api;

public interface IStatus {
    String getName() throws APIException;
    Object getObjectId() throws APIException;
    Object getStatusType() throws APIException;
}

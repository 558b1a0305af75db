// Stand-in for the PLM server SDK (com.jalvono.api): an object routed through a workflow.
package com.jalvono.api;

public interface IRoutable {
    IStatus getStatus() throws APIException;
    IDataObject[] getApproversEx(IStatus status) throws APIException;
    IDataObject[] getObserversEx(IStatus status) throws APIException;
}

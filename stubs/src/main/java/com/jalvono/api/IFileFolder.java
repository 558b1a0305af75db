// Stand-in for the PLM server SDK (com.jalvono.api): a file folder with versioned files.
package com.jalvono.api;

import java.util.Vector;

public interface IFileFolder extends IDataObject, IRoutable {
    void approve(String password, String comment, Vector notify) throws APIException;
    void reject(String password, String comment, Vector notify) throws APIException;
    void comment(boolean notifyOriginator, boolean notifyChangeAnalyst, boolean notifyCCB, String comment, Vector notify) throws APIException;
    void checkOutEx() throws APIException;
    void checkIn() throws APIException;
    void cancelCheckout() throws APIException;
    boolean isCheckedOut() throws APIException;
    /** version numbers (Integer), latest first */
    Object[] getVersions() throws APIException;
    Object getCurrentVersion() throws APIException;
    void setCurrentVersion(Object version) throws APIException;
    void refresh() throws APIException;
}

// Stand-in for the PLM server SDK (com.jalvono.api): a change order.
package com.jalvono.api;

import java.util.Vector;

public interface IChange extends IDataObject, IRoutable {
    void approve(String password, String comment, Vector notify) throws APIException;
    void reject(String password, String comment, Vector notify) throws APIException;
    void comment(boolean notifyOriginator, boolean notifyChangeAnalyst, boolean notifyCCB, String comment, Vector notify) throws APIException;
    void changeStatus(IStatus next, boolean auditRelease, String comment, boolean notifyOriginator, boolean notifyChangeAnalyst,
        Object notify, Object approvers, Object observers, boolean urgent) throws APIException;
    IStatus getDefaultNextStatus() throws APIException;
    IStatus[] getNextStatuses() throws APIException;
    IWorkflow getWorkflow() throws APIException;
    IWorkflow[] getWorkflows() throws APIException;
    void setWorkflow(IWorkflow workflow) throws APIException;
    boolean isFlagSet(Object flag) throws APIException;
}

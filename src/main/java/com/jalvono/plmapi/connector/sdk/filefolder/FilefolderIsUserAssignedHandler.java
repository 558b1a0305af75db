/*
 * Reports whether the current session user is assigned to a file folder's present workflow status,
 * as an approver or an observer, either directly or as a member of a user group. The first object
 * in the request is resolved to an IFileFolder through FilefolderService. Its status is read
 * through the IRoutable view, and the approvers and then the observers of that status are scanned.
 * The answer goes into the 'user-is-assigned' header parameter as 'true' or 'false'. A missing
 * object, an unresolved folder, or an APIException or PlmException becomes an error status
 * instead.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IRoutable;
import com.jalvono.api.IStatus;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.IUserGroup;
import com.jalvono.api.UserGroupConstants;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.trace.Logger;

import java.util.Iterator;

public class FilefolderIsUserAssignedHandler extends SdkHandler
{
    private FilefolderService fileFolderService;

    public FilefolderIsUserAssignedHandler()
    {
        super(FilefolderIsUserAssignedHandler.class);
        this.fileFolderService = new FilefolderService(
                FilefolderIsUserAssignedHandler.class);
    }

    public PlmResponse call(PlmContext context, String operation, PlmRequest request)
    {
        return isUserAssigned(context, request);
    }

    protected PlmResponse isUserAssigned(PlmContext context, PlmRequest request)
    {
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        // The session is fetched before the request is validated; its current user is the one
        // compared against the approver and observer lists.
        IAgileSession session = getSession(context);
        PlmObject object = null;
        if (null != request.getData().getObjects()
                && request.getData().getObjects().size() > 0)
        {
            object = (PlmObject)request.getData().getObjects().iterator().next();
        }
        if (null == object)
        {
            String msg = "Could not locate the object information in the request to execute 'isuserassigned'";
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, "PLMAPI",
                    PlmException.class.getName(), null, null);
            return response;
        }
        try
        {
            // The service maps the request object to an SDK object, and the cast assumes that
            // object is a file folder; a null result is reported as a separate error.
            IFileFolder fFolder = (IFileFolder)this.fileFolderService.getObjectFromPlmObject(
                    context, object);
            if (null == fFolder)
            {
                String msg = "Could not locate the object based on the information in the request to execute 'isuserassigned'";
                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, "PLMAPI",
                        PlmException.class.getName(), null, null);
                return response;
            }

            IUser user = session.getCurrentUser();
            IRoutable route = fFolder;
            IStatus stat = route.getStatus();
            boolean userAssigned = false;
            // With no current status both scans are skipped and the result stays false.
            if (stat != null)
            {
                // Approvers of the current status come back as data objects that may be single
                // users or user groups; entries of any other kind match nothing.
                IDataObject[] app = route.getApproversEx(stat);
                // The loop condition ends the scan at the first match, so the remaining approvers
                // are not examined.
                for (int inx = 0; (!userAssigned) && (inx < app.length); inx++)
                {
                    if ((app[inx] instanceof IUser))
                    {
                        if (user.equals(app[inx]))
                        {
                            userAssigned = true;
                        }
                    }
                    else if ((app[inx] instanceof IUserGroup))
                    {
                        IUserGroup grp = (IUserGroup)app[inx];
                        // A group is expanded through its users table; each referent is cast to
                        // IUser and compared, and this inner scan also stops on the first match.
                        ITable grpUsers = grp
                                .getTable(UserGroupConstants.TABLE_USERS);
                        Iterator i = grpUsers.getReferentIterator();
                        while ((!userAssigned) && (i.hasNext()))
                        {
                            IUser grpuser = (IUser)i.next();
                            if (user.equals(grpuser))
                            {
                                userAssigned = true;
                            }
                        }
                    }
                }
                // Observers are only consulted when no approver matched, so a hit among the
                // approvers skips this second lookup entirely.
                if (!userAssigned)
                {
                    IDataObject[] obs = route
                            .getObserversEx(route.getStatus());
                    // Observers are matched by the same rules as approvers: equality with the
                    // current user, or membership in a listed group.
                    for (int inx = 0; (!userAssigned) && (inx < obs.length); inx++)
                    {
                        if ((obs[inx] instanceof IUser))
                        {
                            if (user.equals(obs[inx]))
                            {
                                userAssigned = true;
                            }
                        }
                        else if ((obs[inx] instanceof IUserGroup))
                        {
                            IUserGroup grp = (IUserGroup)obs[inx];
                            ITable grpUsers = grp
                                    .getTable(UserGroupConstants.TABLE_USERS);
                            Iterator i = grpUsers.getReferentIterator();
                            while ((!userAssigned) && (i.hasNext()))
                            {
                                IUser grpuser = (IUser)i.next();
                                if (user.equals(grpuser))
                                {
                                    userAssigned = true;
                                }
                            }
                        }
                    }
                }
            }
            // This is reached only when no exception occurred, and String.valueOf gives 'true' or
            // 'false'; for example, a current user who belongs to a group listed as an observer
            // yields 'true'.
            response.getHeader().setParameter("user-is-assigned",
                    String.valueOf(userAssigned));
        }
        catch (APIException e)
        {
            // On failure the 'user-is-assigned' parameter is never set, and the error status
            // carries the exception instead of a message.
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI",
                    PlmException.class.getName(), null, e);
        }
        catch (PlmException e)
        {
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, "PLMAPI",
                    PlmException.class.getName(), null, e);
        }
        return response;
    }
}

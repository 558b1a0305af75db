/*
 * Answers a get-users-with-privilege request for a file folder. It takes the first object from the
 * request data and passes it, with the 'users-ids' header parameter, to
 * FilefolderService.getUsersWithDiscoverPrivilege. The returned ids are written back into the
 * response header under the same parameter name. A missing object, or any APIException or
 * PlmException from the service, becomes an error status on the response rather than a thrown
 * exception, so the caller always gets a response back.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.api.APIException;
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

public class FilefolderGetUsersWithPrivilegeHandler extends SdkHandler
{
    /**
     * Service built in the constructor with this handler's class; it performs the
     * discover-privilege lookup for the request object.
     */
    private FilefolderService filefolderService;

    public FilefolderGetUsersWithPrivilegeHandler()
    {
        super(FilefolderGetUsersWithPrivilegeHandler.class);
        filefolderService = new FilefolderService(
                FilefolderGetUsersWithPrivilegeHandler.class);
    }

    public PlmResponse call(PlmContext context, String operation, PlmRequest request)
    {
        return getUsersWithPrivilege(context, request);
    }

    private PlmResponse getUsersWithPrivilege(PlmContext context, PlmRequest request)
    {
        // The response is created first so that every exit path, including the early error,
        // returns this same object with statuses added to it.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        PlmObject object = null;
        // Only the first object of the collection is used and any further objects are ignored; a
        // null or empty collection leaves object null and leads to the error branch below.
        if (null != request.getData().getObjects()
                && request.getData().getObjects().size() > 0)
        {
            object = (PlmObject)request.getData().getObjects().iterator().next();
        }
        if (null == object)
        {
            String msg = "Could not find a PlmObject in the request to execute 'get-users-with-privilege'";
            // The error is reported with a null object and a fixed message, and no exception is
            // attached.
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, msg, "PLMAPI",
                    PlmException.class.getName(), null, null);
            return response;
        }

        String userIds = request.getHeader().getParameterValue("users-ids");
        try
        {
            String[] ids = this.filefolderService.getUsersWithDiscoverPrivilege(context,
                    userIds, object);
            // The result replaces the input under the same 'users-ids' key, so the response
            // carries the service's ids where the request carried its own.
            response.getHeader().setParameter("users-ids", ids);
        }
        catch (APIException e)
        {
            // Both exception types are recorded the same way, with the exception passed in place
            // of a message; the 'users-ids' parameter is then left unset.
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

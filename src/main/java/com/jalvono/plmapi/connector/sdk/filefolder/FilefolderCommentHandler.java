/*
 * Posts a comment on a file folder. The first object in the request data is resolved to an
 * IFileFolder through FilefolderService. The user ids, comment text and three notify flags are
 * read from header parameters, and then comment is called on the folder. Each failure adds an
 * error status to a single response and returns it instead of throwing, so callers always receive
 * a response and must inspect its status.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IUser;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.trace.Logger;

import java.util.Vector;

public class FilefolderCommentHandler extends SdkHandler
{
    private FilefolderService filefolderService;
    
    public FilefolderCommentHandler() {
        super(FilefolderCommentHandler.class);
        this.filefolderService = new FilefolderService(FilefolderCommentHandler.class);
    }
    
    /**
     * operationName is not passed on; every call runs the same comment logic.
     */
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        return this.comment(context, request);
    }
    
    private PlmResponse comment(final PlmContext context, final PlmRequest request) {
        // The response is created before any check so that every early return and both catch
        // blocks can record their error status on it.
        final PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        // The session is fetched before the object is checked and is used only later, to turn user
        // ids into IUser objects.
        final IAgileSession session = this.getSession(context);
        PlmObject object;
        // Only the first object in the collection's iteration order is used and any others are
        // ignored; a null or empty collection leaves object null.
        if (null != request.getData().getObjects() && request.getData().getObjects().size() > 0) {
            object = (PlmObject)request.getData().getObjects().iterator().next();
        }
        else {
            object = null;
        }
        if (null == object) {
            final String msg = "Could not locate the object information in the request";
            final Logger logger = this.getLogger();
            // object is null at this point, so the error status is recorded without an object.
            PlmSdkStatusHelper.addErrorStatus(logger, response, object, msg, "PLMAPI", PlmException.class.getName(), null, null);
            return response;
        }
        try {
            final IFileFolder fFolder = (IFileFolder)this.filefolderService.getObjectFromPlmObject(context, object);
            if (null == fFolder) {
                final String msg = "Could not locate the object based on the information in the request to execute 'comment'";
                final Logger logger = this.getLogger();
                PlmSdkStatusHelper.addErrorStatus(logger, response, object, msg, "PLMAPI", PlmException.class.getName(), null, null);
                return response;
            }
            // "users-ids" is required and its absence ends the call with an error, whereas a
            // missing "comment" only defaults to empty text.
            final String userIds = request.getHeader().getParameterValue("users-ids");
            if (null == userIds) {
                final String msg = "Could not find the user ids in the request to execute 'comment'";
                final Logger logger = this.getLogger();
                PlmSdkStatusHelper.addErrorStatus(logger, response, object, msg, "PLMAPI", PlmException.class.getName(), null, null);
                return response;
            }
            // A new UserdataService is built on every call, with its own class rather than this
            // handler's class.
            final UserdataService userdataService = new UserdataService(UserdataService.class);
            final IUser[] users = userdataService.getUsersFromIds(session, userIds);
            // The users are copied into a Vector of the exact size, keeping the array's order,
            // because comment receives them as a Vector.
            final Vector usersVector = new Vector(users.length);
            for (int i = 0; i < users.length; ++i) {
                usersVector.add(users[i]);
            }
            String comment = request.getHeader().getParameterValue("comment");
            if (null == comment) {
                comment = "";
            }
            boolean notifyOriginator = false;
            final String strNotifyOriginator = request.getHeader().getParameterValue("notify-originator");
            // Only the exact string "true" turns a flag on; "TRUE", "yes" or a missing parameter
            // all leave it false, since equals is case-sensitive and runs on String.valueOf(true).
            // The same rule holds for the two flags below.
            if (String.valueOf(true).equals(strNotifyOriginator)) {
                notifyOriginator = true;
            }
            boolean notifyChangeCoordinator = false;
            final String strNotifyChangeCoordinator = request.getHeader().getParameterValue("notify-change-coordinator");
            if (String.valueOf(true).equals(strNotifyChangeCoordinator)) {
                notifyChangeCoordinator = true;
            }
            boolean notifyChangeControlBoard = false;
            final String strNotifyChangeControlBoard = request.getHeader().getParameterValue("notify-change-control-board");
            if (String.valueOf(true).equals(strNotifyChangeControlBoard)) {
                notifyChangeControlBoard = true;
            }
            // Arguments in order: notify originator, notify change coordinator, notify change
            // control board, comment text, then the users to receive it.
            fFolder.comment(notifyOriginator, notifyChangeCoordinator, notifyChangeControlBoard, comment, usersVector);
        }
        catch (APIException e) {
            // Both exception types are recorded with a null message and the caught exception, so
            // the error detail comes from the exception itself.
            final Logger logger = this.getLogger();
            PlmSdkStatusHelper.addErrorStatus(logger, response, object, null, "PLMAPI", PlmException.class.getName(), null, e);
        }
        catch (PlmException e) {
            final Logger logger = this.getLogger();
            PlmSdkStatusHelper.addErrorStatus(logger, response, object, null, "PLMAPI", PlmException.class.getName(), null, e);
        }
        // Reached both on success and after a caught exception, so the response comes back
        // normally in either case.
        return response;
    }
}

package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IUser;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * Extension that adds the ItemSendToUsersService api functionality 
 * 
 */
public class ItemSendToUsersService extends ItemService {

    /**
     * @param stub The stub calling this extension
     */
    public ItemSendToUsersService(Class stub) {
        super(stub);
    }

    /**
     * Sends the first object of the request to the users named in the request header.
     * 
     * @param context Service context
     * @param request Request to process
     * @return PlmResponse
     */
    public PlmResponse sendToUsers(PlmContext context, PlmRequest request) {
       
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        
        IAgileSession session = getSession(context);

        PlmObject object = null;

        //get object from which we will do the sendtousers command
        if (null != request.getData().getObjects() && request.getData().getObjects().size() > 0 ) {
            // Only the first object is sent. Any further objects in the request are ignored.
            object = (PlmObject) request.getData().getObjects().iterator().next();
        }
        
        //if we don't have an object, there is nothing to do....
        if (null == object) {
            // This check runs outside the try, so the status carries no object.
            String msg = "Could not find a PlmObject in the request to execute 'sendtousers'";
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, null, "PLMAPI", PlmException.class.getName(), null, new PlmException(msg));
            return response;
        }
        
        try {
            
            //get the object to send to users
            IAgileObject agObject = getObjectFromPlmObject(context, object);
            if (null == agObject) {
                String msg = "Could not locate the object based on the information in the request to execute 'sendtousers'";
                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, PlmException.class.getName(), null, new PlmException(msg));
                return response;
            }
            //get user ids from the users-ids parameter in the header of the request
            String userIds = request.getHeader().getParameterValue("users-ids");
            // A missing "users-ids" parameter is an error. An empty string is passed on to the
            // user lookup as it is.
            if (null == userIds) {
                String msg = "Could not find the user ids in the request to execute 'sendtousers'";
                PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, PlmException.class.getName(), null, new PlmException(msg));
                return response;
                
            }
            
            //get the users themselves
            UserdataService userdataService = new UserdataService(getClass());
            // Parsing of the id string and lookup of the users are left entirely to
            // UserdataService.
            IUser[] users = userdataService.getUsersFromIds(session, userIds);
            
            //get the comment from request header        
            String comment = request.getHeader().getParameterValue("comment");
            // A missing comment is sent as an empty string rather than null.
            if (null == comment) comment = "";
            
            //do the send
            ((IDataObject)agObject).send(users, comment);
            
        } catch (APIException e) {
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
            return response;
        } catch (PlmException e) {
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
            return response;
        }
        
        
            
        return response;
    }
}

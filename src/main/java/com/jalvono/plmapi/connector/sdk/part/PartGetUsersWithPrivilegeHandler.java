package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.api.APIException;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartGetUsersWithPrivilegeHandler extends SdkHandler {

  private ItemService itemService;

  public PartGetUsersWithPrivilegeHandler() {
    super(PartGetUsersWithPrivilegeHandler.class);
    this.itemService = new ItemService(PartGetUsersWithPrivilegeHandler.class);
  }

  public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
    return getUsersWithPrivilege(context, request);
  }
  
  /**
   * Returns, in the "users-ids" header parameter, those of the users named in the
   * request's "users-ids" header parameter that have discover privilege on the
   * first object of the request.
   * 
   * @param context The PlmContext of the API.
   * @param request The PlmRequest containing header and data information.
   * @return PlmResponse The response from the handler.
   */
  private PlmResponse getUsersWithPrivilege(PlmContext context, PlmRequest request) {
   
    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
    PlmObject object = null;

    try {
      
      // Only the first object is used and any further objects are ignored. A null or empty list
      // leaves object null.
      if( null != request.getData().getObjects() && 
           request.getData().getObjects().size() > 0 ) {
        object = (PlmObject)request.getData().getObjects().iterator().next();
      }
      
      // With no object there is nothing to check privilege on, so this goes to the PlmException
      // branch below.
      if(null == object) {
        String msg = "Could not find a PlmObject in the request to execute 'get-users-with-privilege'";
        throw new PlmException(msg);
      }
      
      String userIds = request.getHeader().getParameterValue("users-ids");
      
      String[] ids = this.itemService.getUsersWithDiscoverPrivilege(context, userIds, object);
      
      // The same header name carries the ids in and the filtered ids back out.
      response.getHeader().setParameter("users-ids", ids);
      
    } catch (APIException ex) {
      // Errors become a status on the response instead of an exception, and object may still be
      // null here. Other exception types are not caught.
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, ex);
    } catch (PlmException ex) {
      PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, null, null, ex);
    }
    
    return response;
  }
}

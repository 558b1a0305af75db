/*
 * Finds which of the user ids named in a request hold discover privilege on the request's first
 * object. call forwards to a private method that reads the ids from the "users-ids" header
 * parameter, asks ItemService for the privileged ones and writes them back under the same name in
 * the response header. Errors become status entries on the response rather than thrown exceptions.
 */
package com.jalvono.plmapi.connector.sdk.document;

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

public class DocumentGetUsersWithPrivilegeHandler extends SdkHandler {

    private ItemService itemService = null;

	public DocumentGetUsersWithPrivilegeHandler() {
		super(DocumentGetUsersWithPrivilegeHandler.class);
        itemService = new ItemService(DocumentGetUsersWithPrivilegeHandler.class);
	}

	
    public PlmResponse call(PlmContext context, String operation,
            PlmRequest request) {
        return getUsersWithPrivilege( context, request );
    }

    private PlmResponse getUsersWithPrivilege(PlmContext context,
            PlmRequest request) {

        // The response is created up front so both the success and the error paths return it.
        PlmInternalResponse response = PlmImplHelper.createResponse( request, false );
        PlmObject object = null;

        try {


            // A null or empty object collection leaves object null, which the next check turns
            // into a PlmException.
            if( null != request.getData().getObjects() && request.getData().getObjects().size() > 0 ) {
                // Only the first object is used.
                object = (PlmObject) request.getData().getObjects().iterator().next();
            }

            if( null == object ) {
                final String msg = "Could not find a PlmObject in the request to execute 'get-users-with-privilege'";
                throw new PlmException( msg );
            }

            final String userIds = request.getHeader().getParameterValue( "users-ids" );
            String[] ids = itemService.getUsersWithDiscoverPrivilege(context, userIds, object );
            response.getHeader().setParameter( "users-ids", ids );



        }
        catch( APIException e ) {
            PlmSdkStatusHelper.addErrorStatus( getLogger(), response, object, null, null, null, null, e );
        }
        catch( PlmException e ) {
            // object is null here when the request held no object.
            PlmSdkStatusHelper.addErrorStatus( getLogger(), response, object, null, null, null, null, e );
        }

        return response;
    }

}

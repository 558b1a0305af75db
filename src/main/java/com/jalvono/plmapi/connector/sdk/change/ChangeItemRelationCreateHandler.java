package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.handler.SdkRelationHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * Handler class for change-item-relation create
 * <p>
 * A create action on a change-item-relation should result in an update of the affected items listed in the ECO
 * 
 *
 */
public class ChangeItemRelationCreateHandler extends SdkRelationHandler {

	/**
	 * Constructor used to create an instance of the class.
	 */
	public ChangeItemRelationCreateHandler() {
		super(ChangeItemRelationCreateHandler.class);
	}

	@Override
	public PlmResponse call(PlmContext context, String operation, PlmHeader header, PlmRelation relation) {
		// The request is built from the header alone, with null data, so the response carries the
		// caller's header.
		PlmRequest request = PlmImplHelper.createRequest(header, null);
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		ChangeService service = new ChangeService(ChangeItemRelationCreateHandler.class);

		try {
			// Update the affected items of the change
			PlmObject object = service.updateAffectedItems(context, relation.getParent(), true);
			response.getData().addObject(object);
		}catch (PlmException ex) {
			String msg = "Error while executing create on change-item-relation";
			// Both exception types get the same message and no object. The response is still
			// returned, carrying the error status instead of data.
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, msg, null, null, null, ex);
		} catch (APIException ex) {
			String msg = "Error while executing create on change-item-relation";
			PlmSdkStatusHelper.addErrorStatus(getLogger(), response, null, msg, null, null, null, ex);
		}

		return response;
	}

}

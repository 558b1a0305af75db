package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.handler.SdkRelationHandler;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * Handler class for change-item-relation update
 * <p>
 * The relation between an ECO and an Item does not contain any data which can be updated,
 * so the parent is returned unchanged.
 * 
 *
 */
public class ChangeItemRelationUpdateHandler extends SdkRelationHandler {

	/**
	 * Constructor used to create an instance of the class.
	 */
	public ChangeItemRelationUpdateHandler() {
		super(ChangeItemRelationUpdateHandler.class);
	}

	@Override
	public PlmResponse call(PlmContext context, String operation, PlmHeader header, PlmRelation relation) {
		PlmRequest request = PlmImplHelper.createRequest(header, null);
		PlmResponse response = PlmImplHelper.createResponse(request);
		// Nothing is written to the server and no session is opened. The caller's parent object is
		// echoed back, so this path never adds an error status.
		response.getData().addObject(relation.getParent());
		return response;
	}

}

package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/**
 * This class call the GetRecentlyVisitedFolder SDK method on the server side to
 * get the recently visited folder info.
 *
 */
public class GetRecentlyVisitedFolderCallable extends SdkCallable {

	/**
	 * Default constructor
	 */
	public GetRecentlyVisitedFolderCallable() {
		// Registers this class with the SdkCallable base like the other callables.
		super(GetRecentlyVisitedFolderCallable.class);
	}

	/**
	 * This is not a bulkable call so it is safe to call service.
	 *
	 * @param plmApiHandlerManager The plm api handler manager
	 * @param plmContext The plm context
	 * @param operationName The name of the operation as presented in the operation properties metadata
	 * @param plmRequest The plm request
	 * @return PlmResponse Returns a plm response object
	 */
	@Override
	public PlmResponse call(PlmApiHandlerManager plmApiHandlerManager,
			PlmContext plmContext,
			String operationName, PlmRequest plmRequest) {

		// Creates a new UserdataService for each call, tagged with this class.
		UserdataService userDataService = new UserdataService(
				GetRecentlyVisitedFolderCallable.class);

		// One service call handles the entire request. The handler manager and operation name play
		// no part, so objects are never dispatched individually.
		return userDataService.getRecentlyVisitedFolder(plmContext, plmRequest);
	}
}

package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/**
 * This class calls GetHomeFolder SDK method on server to get home folder info
 * for the current logged in user.
 *
 */
public class GetHomeFolderCallable extends SdkCallable {

	/**
	 * Default Constructor
	 */
	public GetHomeFolderCallable() {
		// Hands this class to the SdkCallable base, matching the other callables.
		super(GetHomeFolderCallable.class);
	}

	/**
	 * Adds a plm response object to the plm response based on the callables
	 * operation.
	 *
	 * @param plmApiHandlerManager The PlmApiHandlerManager object
	 * @param plmContext The PlmContext
	 * @param operationName The operation the user wishes to perform
	 * @param plmRequest The PlmRequest object
	 * @return PlmResponse The PlmResponse object containing a response
	 */
	@Override
	public PlmResponse call(PlmApiHandlerManager plmApiHandlerManager,
			PlmContext plmContext,
			String operationName, PlmRequest plmRequest) {

		// A fresh UserdataService is built on every call, tagged with this class.
		UserdataService userdataService = new UserdataService(
				GetHomeFolderCallable.class);

		// The full request goes to the service in one call. The handler manager and operation name
		// are ignored, so there is no per-object dispatch here.
		return userdataService.getHomeFolder(plmContext, plmRequest);
	}
}

package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/**
 * Callable to call GetActiveUsers SDK method.
 *
 */
public class GetActiveUsersCallable extends SdkCallable {

	/**
	 * Public constructor.
	 */
	public GetActiveUsersCallable() {
		// Passes this class to the SdkCallable base, the same way every callable here identifies
		// itself.
		super(GetActiveUsersCallable.class);
	}

	/**
	 * Execute the server side sdk method to get list of active users.
	 *
	 * @param plmApiHandlerManager plm manager
	 * @param plmContext plm context
	 * @param operationName operation name
	 * @param plmRequest plm request object
	 * @return Returns PlmResponse object with list of active users.
	 */
	@Override
	public PlmResponse call(PlmApiHandlerManager plmApiHandlerManager,
			PlmContext plmContext,
			String operationName, PlmRequest plmRequest) {
		//Making call to execute the server side GetActiveUsers SDK method.
		UserdataService userDataService = new UserdataService(
				GetActiveUsersCallable.class);
		// Passes the whole request to the service in one call. The handler manager and operation
		// name are not used, so this operation is never split per object. A new service is created
		// for each call.
		return userDataService.getActiveUsers(plmContext, plmRequest);
	}
}

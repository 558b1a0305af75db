package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * <p>
 * Define the handler to implement the 'change.update' operation.
 * </p>
 * 
 */
public class ChangeUpdateHandler extends SdkHandler {
	/**
	 * <p>
	 * Construct an operation to update a change.
	 * </p>
	 * 
	 */
	public ChangeUpdateHandler() {
		super(ChangeUpdateHandler.class);
	}

	/**
	 * opName is ignored; ChangeService.update builds the whole response, including any errors.
	 */
	public PlmResponse call(PlmContext context, String opName, PlmRequest request) {
		// A new service is made for each call, so the handler keeps no state between requests.
		ChangeService service = new ChangeService(ChangeUpdateHandler.class);

		return service.update(context, request);
	}
}

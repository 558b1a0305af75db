package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * This is the handler for the change.reject command
 * 
 *
 */
public class ChangeRejectHandler extends SdkHandler {

	private ChangeService changeService;

	/**
	 * Constructor used to create an instance of the class.
	 */
	public ChangeRejectHandler() {
		super(ChangeRejectHandler.class);
		changeService = new ChangeService(ChangeRejectHandler.class);
	}

	@Override
	public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
		return reject(context, request);
	}

	/**
	 * Implementation of the change.reject command
	 */
	private PlmResponse reject(PlmContext context, PlmRequest request) {
		// Approve and reject share one service routine. The "reject" argument selects the action,
		// and the service builds the whole response, including any error status.
		return changeService.approveReject(context, request, "reject");
	}
}

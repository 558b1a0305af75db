package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.SdkService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/**
 * This class contains the business logic for GetNextAutonumber.
 *
 */
public class GetNextAutonumberCallable extends SdkCallable {

	/**
	 * The Service layer instance
	 */
	private SdkService sdkService;

	/**
	 * Default constructor
	 */
	public GetNextAutonumberCallable() {
		// Identifies this callable to the SdkCallable base.
		super(GetNextAutonumberCallable.class);
		// The service is created once here and reused by every call on this instance. The other
		// callables here create theirs inside call.
		sdkService = new SdkService(GetNextAutonumberCallable.class);
	}

	/**
	 * This is not a bulkable call so it is safe to call service.
	 *
	 * @param plmApiHandlerManager The Implementation of PlmApiHandlerManager
	 * @param plmContext The PlmContext
	 * @param operationName Name of the operation
	 * @param plmRequest The PlmRequest
	 * @return PlmResponse
	 */
	@Override
	public PlmResponse call(PlmApiHandlerManager plmApiHandlerManager,
			PlmContext plmContext,
			String operationName, PlmRequest plmRequest) {

		// Sends the whole request in one service call. The handler manager and operation name are
		// not used, and objects are not split out.
		return sdkService.getNextAutoNumber(plmContext, plmRequest);
	}
}

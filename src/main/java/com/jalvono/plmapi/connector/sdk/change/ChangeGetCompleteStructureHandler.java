package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * Implements the <code>get-complete-structure</code> message for Change objects (those for which the subclass is Change).
 */
public class ChangeGetCompleteStructureHandler extends SdkHandler {

	private ChangeService changeService;

	/**
	 * Default Constructor.
	 */
	public ChangeGetCompleteStructureHandler() {
		super(ChangeGetCompleteStructureHandler.class);
		// Each handler instance builds its own service, tied to this handler's class.
		changeService = new ChangeService(ChangeGetCompleteStructureHandler.class);
	}

	/**
	 * {@inheritDoc}
	 */
	public PlmResponse call(PlmContext context, String messageName,
			PlmRequest request) {

		// All work is delegated to the service; the message name is not used.
		return changeService.getCompleteStructure(context, request);
	}
}

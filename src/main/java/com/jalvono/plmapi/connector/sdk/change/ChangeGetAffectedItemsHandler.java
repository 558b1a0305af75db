/*
 * Answers the get-affected-items message for changes by handing the whole request to the shared
 * change service, along with the ECO class constant. The handler keeps no state beyond that
 * service.
 */
package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.ChangeConstants;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * The class which implements the handler for the message <code>change.get-affected-items</code>
 */
public class ChangeGetAffectedItemsHandler extends SdkHandler {

	private ChangeService changeService = null;

	/**
	 *  Default constructor.
	 *
	 */
	public ChangeGetAffectedItemsHandler() {
		super( ChangeGetAffectedItemsHandler.class );
		changeService = new ChangeService( ChangeGetAffectedItemsHandler.class );
	}

	/* (non-Javadoc)
	 * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#getRCSId()
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: ChangeGetAffectedItemsHandler.java,v 34.6 2007/07/05 18:25:51 builder2 Exp $";
	}

	/**
	 * {@inheritDoc}
	 */
	public PlmResponse call(PlmContext context, String messageName,
			PlmRequest request) {

		// The message name is ignored; the service builds the response, including any error
		// status.
		return changeService.getItemsAffected(context, request, ChangeConstants.CLASS_ECO);
	}
}

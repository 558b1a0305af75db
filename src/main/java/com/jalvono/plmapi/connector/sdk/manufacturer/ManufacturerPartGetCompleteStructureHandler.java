/*
 * Answers its behavior by passing the context and request to
 * ManufacturerPartService.getCompleteStructure and returning that response unchanged; the behavior
 * name is not used.
 */
package com.jalvono.plmapi.connector.sdk.manufacturer;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ManufacturerPartService;
import com.jalvono.plmapi.ext.PlmContext;

public class ManufacturerPartGetCompleteStructureHandler extends SdkHandler 
{
	public ManufacturerPartGetCompleteStructureHandler()
	{
		super(ManufacturerPartGetCompleteStructureHandler.class);
	}

	/**
	 * @see SdkHandler#call(PlmContext, String, PlmRequest)
	 */
	public PlmResponse call(PlmContext context, String behaviorName,
			PlmRequest request)
	{
		// A fresh service per call means no state is shared between calls on this handler.
		ManufacturerPartService service = new ManufacturerPartService();
		return service.getCompleteStructure(context, request);
	}

}

/*
 * Answers its behavior by passing the context and request to
 * ManufacturerService.getCompleteStructure and returning that response unchanged; the behavior
 * name is not used.
 */
package com.jalvono.plmapi.connector.sdk.manufacturer;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ManufacturerService;
import com.jalvono.plmapi.ext.PlmContext;

public class ManufacturerGetCompleteStructureHandler extends SdkHandler 
{
	public ManufacturerGetCompleteStructureHandler()
	{
		super(ManufacturerGetCompleteStructureHandler.class);
	}
	
	/**
	 * @see SdkHandler#call(PlmContext, String, PlmRequest)
	 */
	public PlmResponse call(PlmContext context, String behaviorName,
			PlmRequest request)
	{
		// A new service is built on every call, so nothing is kept between calls.
		ManufacturerService service = new ManufacturerService();
		return service.getCompleteStructure(context, request);
	}

}

/*
 * Loads part objects by passing the context and request to the single ItemService that the
 * constructor creates; each call reuses it and ignores the operation name.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartLoadHandler extends SdkHandler {

	private ItemService itemService = null;
	
	public PartLoadHandler()
	{
		super(PartLoadHandler.class);
		itemService = new ItemService(PartLoadHandler.class);
	}
	
  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    return itemService.loadObjects(context, request);
  }
}

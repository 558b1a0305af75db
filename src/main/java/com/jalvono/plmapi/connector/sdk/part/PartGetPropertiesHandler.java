/*
 * Handles a get-properties request for a part by handing the whole context and request to one
 * ItemGetPropertiesService, which the constructor builds once and every later call reuses.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetPropertiesService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartGetPropertiesHandler extends SdkHandler {

  private ItemGetPropertiesService service = null;
	
  public PartGetPropertiesHandler() {
    super(PartGetPropertiesHandler.class);
    service = new ItemGetPropertiesService(PartGetPropertiesHandler.class);
  }
  
  /**
   * The operation name is not read; the response comes straight from the service.
   */
  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    return service.getProperties(context, request);
  }
}

/*
 * Runs a quick search over parts by handing the request to an ItemFindService together with the
 * object name part and the parts class constant, returning the service's response as is.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemFindService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * <code>PartFindHandler</code> uses the <code>ItemFindService</code> to
 * support quick search of the parts class object
 * 
 */
public class PartFindHandler extends SdkHandler {

  private ItemFindService itemService;
  
  public PartFindHandler(){
    super(PartFindHandler.class);
    itemService = new ItemFindService(PartFindHandler.class);
  }
  
  /**
   * The operation argument is not passed on, so every call searches the same class.
   */
  @Override
  public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
    return itemService.findObject(context, request, "part", 
        ItemConstants.CLASS_PARTS_CLASS);
  }
}

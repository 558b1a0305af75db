/*
 * Fetches the object options for a part by delegating to an ItemGetOptionService and returning its
 * response unchanged.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetOptionService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * 
 * The <code>PartGetOptionsHandler</code> class uses an
 * <code>ItemGetOptionService</code> to
 * support retrieving the object options for parts.
 * 
 */
public class PartGetOptionsHandler extends SdkHandler {
  
  /**
   * A single service instance, set up in the constructor and labelled with this class.
   */
  private ItemGetOptionService getOptionService;
  
  public PartGetOptionsHandler(){
    super(PartGetOptionsHandler.class);
    getOptionService = new ItemGetOptionService(PartGetOptionsHandler.class);
  }

  /**
   * The operation argument is not used; only the context and request reach getObjectOptions.
   */
  @Override
  public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
    return getOptionService.getObjectOptions(context, request);
  }
}

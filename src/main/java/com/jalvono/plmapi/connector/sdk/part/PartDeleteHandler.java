/*
 * Passes a part delete request straight to an ItemService and returns its response, adding no
 * checks or error handling of its own.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * 
 * The <code>PartDeleteHandler</code> class uses an
 * <code>ItemService</code> to support
 * delete logic for parts.
 * 
 */
public class PartDeleteHandler extends SdkHandler {

  /**
   * Created once in the constructor and shared by all calls on this handler instance.
   */
  private ItemService itemService;
  
  public PartDeleteHandler(){
    super(PartDeleteHandler.class);
    itemService = new ItemService(PartDeleteHandler.class);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.jalvono.plmapi.api.PlmHandler#call(com.jalvono.plmapi.ext.PlmContext,
   * java.lang.String, com.jalvono.plmapi.api.PlmRequest)
   */
  @Override
  public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
    // The operation argument is ignored; only the context and request reach delete.
    return itemService.delete(context, request);
  }
}

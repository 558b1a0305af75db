/*
 * Routes a part create request to an ItemCreateService and returns that service's response
 * unchanged, passing along the operation name as well as the context and request.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemCreateService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * 
 * The <code>PartCreateHandler</code> class uses an
 * <code>ItemCreateService</code> to
 * support create logic for parts.
 * 
 */
public class PartCreateHandler extends SdkHandler {

  /**
   * Built once in the constructor, labelled with this class, and reused for every call on this
   * handler instance.
   */
  private ItemCreateService itemService;
  
  public PartCreateHandler(){
    super(PartCreateHandler.class);
    itemService = new ItemCreateService(PartCreateHandler.class);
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
    // Any error reporting comes from createItem itself, because the handler adds no checks or
    // exception handling of its own.
    return itemService.createItem(context, operation, request);
  }
}

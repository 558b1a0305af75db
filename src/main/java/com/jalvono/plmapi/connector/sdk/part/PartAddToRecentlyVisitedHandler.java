package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * 
 * The <code>PartAddToRecentlyVisitedHandler</code> class uses an
 * <code>ItemService</code> to
 * support add to recently visited parts.
 * 
 */
public class PartAddToRecentlyVisitedHandler extends SdkHandler {

  private ItemService itemService;
  
  public PartAddToRecentlyVisitedHandler(){
    super(PartAddToRecentlyVisitedHandler.class);
    // The service is built once per handler instance and reused for every call. It receives this
    // class, the same class passed to the superclass.
    itemService = new ItemService(PartAddToRecentlyVisitedHandler.class);
  }
  
  /* (non-Javadoc)
   * @see com.jalvono.plmapi.api.PlmObject#getRCSId()
   */
  public String getRCSId() {
    // Delegates to the static method so the instance and the class report the same string.
    return PartAddToRecentlyVisitedHandler.getClassRCSId();
  }

  /**
   * Static method returning the revision control string ID.
   */  
  public static String getClassRCSId() {
    return "$Id: PartAddToRecentlyVisitedHandler.java,v 34.4 2007/07/05 21:01:16 builduser Exp $";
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
    // The operation name is ignored; the service works from the context and request alone.
    return itemService.addToRecentlyVisited(context, request);
  }
}

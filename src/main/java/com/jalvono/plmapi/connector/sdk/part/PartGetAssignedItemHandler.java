package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * 
 * The <code>PartGetAssignedItemHandler</code> class uses an
 * <code>ItemService</code> to support the
 * GetAssignedItem service
 * 
 */
public class PartGetAssignedItemHandler extends SdkHandler {

  private ItemService itemService;
  
  public PartGetAssignedItemHandler(){
    super(PartGetAssignedItemHandler.class);
    // The service is created once per handler and reused across calls.
    itemService = new ItemService(PartGetAssignedItemHandler.class);
  }
  
  /* (non-Javadoc)
   * @see com.jalvono.plmapi.api.PlmObject#getRCSId()
   */
  public String getRCSId() {
    // Delegates to the static method so the instance and the class return the same string.
    return PartGetAssignedItemHandler.getClassRCSId();
  }

  /**
   * Static method returning the revision control string ID.
   */  
  public static String getClassRCSId() {
    return "$Id: PartGetAssignedItemHandler.java,v 34.4 2007/07/05 20:47:39 builduser Exp $";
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
    // This handler maps to getAssociatedParentItem. The operation argument is not passed on.
    return itemService.getAssociatedParentItem(context, request);
  }
}

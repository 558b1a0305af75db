package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemCreateStructureService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * 
 * The <code>PartCreateStructureHandler</code> class uses an
 * <code>ItemCreateStructureService</code> to support create part structures.
 * 
 */

public class PartCreateStructureHandler extends SdkHandler {

  /**
   * The service is bound to this handler's class and is created once per handler instance.
   */
  private ItemCreateStructureService itemService;

  public PartCreateStructureHandler() {
    super(PartCreateStructureHandler.class);
    itemService = new ItemCreateStructureService(PartCreateStructureHandler.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.jalvono.plmapi.api.PlmObject#getRCSId()
   */
  public String getRCSId() {
    return PartCreateStructureHandler.getClassRCSId();
  }

  /**
   * Static method returning the revision control string ID.
   */
  public static String getClassRCSId() {
    return "$Id: PartCreateStructureHandler.java,v 34.5 2007/07/05 20:47:39 builduser Exp $";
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
    // The operation name is ignored, so every call through this handler is a structure create on
    // the item service.
    return itemService.createStructure(context, request);
  }

}

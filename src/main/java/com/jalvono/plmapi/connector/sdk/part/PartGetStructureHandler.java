/*
 * Returns the structure of a part by passing the request to an ItemService that the constructor
 * creates once and every call reuses.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartGetStructureHandler extends SdkHandler {

  private ItemService itemService = null;

  public PartGetStructureHandler() {
    super(PartGetStructureHandler.class);
    itemService = new ItemService(PartGetStructureHandler.class);
  }

  /**
   * @return RCS Id of the file
   */
  public String getRCSId() {
    // Delegates to the static method, so both forms return the same fixed id string.
    return getClassRCSId();
  }

  /**
   * @return RCS Id of the file
   */
  public static String getClassRCSId() {
    return "$Id: PartGetStructureHandler.java,v 34.4 2007/07/05 20:47:39 devuser Exp $";
  }

  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    // The third argument is always true here, and the operation name plays no part in the result.
    return itemService.getStructure(context, request, true);
  }
}

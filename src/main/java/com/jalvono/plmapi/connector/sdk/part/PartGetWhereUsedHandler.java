/*
 * Answers a where-used request for a part through ItemGetWhereUsedService, whose getWhereUsed call
 * builds the whole response.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.document.DocumentGetWhereUsedHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetWhereUsedService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartGetWhereUsedHandler extends SdkHandler {

  /**
   * @return RCS Id of the file
   */
  public String getRCSId() {
    // Delegates to the static method, so instance and class callers get the same fixed id string.
    return getClassRCSId();
  }
  
  /**
   * @return RCS Id of the file
   */
  public static String getClassRCSId() {
    return "$Id: PartGetWhereUsedHandler.java,v 34.2 2007/07/05 20:47:39 devuser Exp $";
  }
  
  public PartGetWhereUsedHandler() {
    super(PartGetWhereUsedHandler.class);
  }
  
  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    // A fresh service is built on each call from DocumentGetWhereUsedHandler.class; the operation
    // argument is not read.
    ItemGetWhereUsedService getWhereUsedService = new ItemGetWhereUsedService(DocumentGetWhereUsedHandler.class);
    return getWhereUsedService.getWhereUsed(context, request);
  }
}

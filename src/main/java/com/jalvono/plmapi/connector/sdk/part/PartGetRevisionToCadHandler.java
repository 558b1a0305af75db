/*
 * Answers a get-revision-to-cad request for a part by delegating to ItemGetRevisionToCadService,
 * which builds the whole response from the context and request.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetRevisionToCadService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartGetRevisionToCadHandler extends SdkHandler {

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
    return "$Id: PartGetRevisionToCadHandler.java,v 34.2 2007/07/05 20:47:39 devuser Exp $";
  }
  
  public PartGetRevisionToCadHandler() {
    super(PartGetRevisionToCadHandler.class);
  }
  
  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    // A new service is built on each call, so no service state carries over between requests; the
    // operation argument is ignored.
    ItemGetRevisionToCadService getRevisionToCadService = new ItemGetRevisionToCadService(PartGetRevisionToCadHandler.class);
    return getRevisionToCadService.getRevisionToCad(context, request);
  }
}

/*
 * Handles the add-to-recently-visited operation for documents. It hands the whole request to an
 * item service that is built once per handler instance, and it ignores the operation name passed
 * to call.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentAddToRecentlyVisitedHandler extends SdkHandler {
  private ItemService itemService;

  public DocumentAddToRecentlyVisitedHandler() {
    super(DocumentAddToRecentlyVisitedHandler.class);
    itemService = new ItemService(DocumentAddToRecentlyVisitedHandler.class);
  }

  /**
   * Returns the same fixed identifier string as the static getClassRCSId, so a caller holding only
   * an instance can read it.
   */
  public String getRCSId() {
    return DocumentAddToRecentlyVisitedHandler.getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: DocumentAddToRecentlyVisitedHandler.java,v 34.4 2007/07/05 20:38:12 devuser Exp $";
  }

  public PlmResponse call(PlmContext context, String operation,
      PlmRequest request) {
    return itemService.addToRecentlyVisited(context, request);
  }

}

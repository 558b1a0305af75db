/*
 * Searches for documents by passing the request to an item find service, together with the entity
 * name document and the documents class constant as the search target.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemFindService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentFindHandler extends SdkHandler {
  private ItemFindService findService;

  public DocumentFindHandler() {
    super(DocumentFindHandler.class);
    findService = new ItemFindService(
        DocumentFindHandler.class);
  }

  public PlmResponse call(PlmContext context, String operation,
      PlmRequest request) {
   // The operation name is not forwarded, and the service's response is returned unchanged.
   return findService.findObject(context, request, "document", ItemConstants.CLASS_DOCUMENTS_CLASS);
  }
  
}

/*
 * Deletes a document by forwarding the context and request to an item service created once in the
 * constructor.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentDeleteHandler extends SdkHandler {
  private ItemService itemService;

  public DocumentDeleteHandler() {
    super(DocumentDeleteHandler.class);
    itemService = new ItemService(DocumentDeleteHandler.class);
  }

  public PlmResponse call(PlmContext context, String operation,
      PlmRequest request) {
    // The service's response is returned unchanged, and the operation name is not used.
    return itemService.delete(context, request);
  }

}

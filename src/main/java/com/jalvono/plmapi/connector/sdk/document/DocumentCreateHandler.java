/*
 * Creates a document by passing the context, operation name and request to an item-creation
 * service that this handler owns.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemCreateService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentCreateHandler extends SdkHandler {
  private ItemCreateService createService;

  public DocumentCreateHandler() {
    super(DocumentCreateHandler.class);
    createService = new ItemCreateService(DocumentCreateHandler.class);
  }

  public PlmResponse call(PlmContext context, String operation,
      PlmRequest request) {
    // Unlike most sibling handlers, this one forwards the operation name, so the service can see
    // which operation invoked it.
    return createService.createItem(context, operation, request);
  }
}

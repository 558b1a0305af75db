/*
 * Builds a document structure by delegating each call to an item structure-creation service, which
 * the constructor creates once and keeps for the handler's lifetime.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemCreateStructureService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentCreateStructureHandler extends SdkHandler {
  private ItemCreateStructureService createStructureService;

  public DocumentCreateStructureHandler() {
    super(DocumentCreateStructureHandler.class);
    createStructureService = new ItemCreateStructureService(DocumentCreateStructureHandler.class);
  }

  /**
   * Returns the fixed identifier from the static getClassRCSId, so instance and class access give
   * the same value.
   */
  public String getRCSId() {
    return DocumentCreateStructureHandler.getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: DocumentCreateStructureHandler.java,v 34.5 2007/07/05 20:38:12 devuser Exp $";
  }

  public PlmResponse call(PlmContext context, String operation,
      PlmRequest request) {
    // Only the context and request reach the service; the operation name is dropped.
    return createStructureService.createStructure(context, request);
  }
}

/*
 * Serves the document assign-files operation by forwarding the request unchanged to a
 * file-relation service, which the constructor creates and every call reuses.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.DocumentFileRelationService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentAssignFilesHandler extends SdkHandler {
  private DocumentFileRelationService fileRelationService;

  public DocumentAssignFilesHandler() {
    super(DocumentAssignFilesHandler.class);
    fileRelationService = new DocumentFileRelationService(
        DocumentAssignFilesHandler.class);
  }

  /**
   * The operation argument is not consulted, and the service's response is returned as is, so any
   * error reporting comes from that service.
   */
  public PlmResponse call(PlmContext context, String operation,
      PlmRequest request) {
    return fileRelationService.associateWithFile(context, request);
  }

}

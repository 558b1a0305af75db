/*
 * Handles a reject request on a file folder by handing the whole request to
 * FilefolderService.approveReject with the 'reject' action; the service builds and returns the
 * response itself.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;

public class FilefolderRejectHandler extends SdkHandler
{
  private FilefolderService filefolderService;

  public FilefolderRejectHandler()
  {
    super(FilefolderRejectHandler.class);
    this.filefolderService = new FilefolderService(
      FilefolderRejectHandler.class);
  }

  public PlmResponse call(PlmContext context, String operation, PlmRequest request)
  {
    return this.filefolderService.approveReject(context, request, "reject");
  }
}

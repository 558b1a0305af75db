/*
 * Reserves a file folder's files by handing the request to FilefolderService.toggleCheckOutStatus
 * with the 'CHECKOUT' action, which builds the response.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;

public class FilefolderReserveFilesHandler extends SdkHandler
{
  private FilefolderService filefolderService;

  public FilefolderReserveFilesHandler()
  {
    super(FilefolderReserveFilesHandler.class);
    this.filefolderService = new FilefolderService(
      FilefolderReserveFilesHandler.class);
  }

  /**
   * Instance access to the same fixed identifier that the static method returns.
   */
  public String getRCSId()
  {
    return getClassRCSId();
  }

  /**
   * Returns a constant revision-control identifier string for this class; nothing in the request
   * handling reads it.
   */
  public static String getClassRCSId()
  {
    return "$Id: FilefolderReserveFilesHandler.java,v 34.1 2007/07/20 10:16:27 devuser1 Exp $";
  }

  public PlmResponse call(PlmContext context, String operation, PlmRequest request)
  {
    return this.filefolderService.toggleCheckOutStatus(context, request, "CHECKOUT");
  }
}

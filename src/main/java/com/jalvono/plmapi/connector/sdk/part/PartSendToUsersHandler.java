/*
 * Sends a part to users by delegating the request to one ItemSendToUsersService that the
 * constructor creates and each call reuses; the operation name is ignored.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemSendToUsersService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartSendToUsersHandler extends SdkHandler {

  private ItemSendToUsersService itemService = null;
  
  public PartSendToUsersHandler() {
    super(PartSendToUsersHandler.class);
    this.itemService = new ItemSendToUsersService(PartSendToUsersHandler.class);
  }
  
  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    return itemService.sendToUsers(context, request);
  }
}

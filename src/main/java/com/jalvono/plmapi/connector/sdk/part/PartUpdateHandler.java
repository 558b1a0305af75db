/*
 * Updates parts by handing the context and request to a single ItemService made in the constructor
 * and reused on each call; the operation argument is not used.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartUpdateHandler extends SdkHandler {

  private ItemService itemService = null;

  public PartUpdateHandler()
  {
    super(PartUpdateHandler.class);
    this.itemService = new ItemService(PartUpdateHandler.class);
  }

  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    return itemService.update(context, request);
  }
}

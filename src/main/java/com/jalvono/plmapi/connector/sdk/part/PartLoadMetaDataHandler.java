/*
 * Loads part metadata through one ItemLoadMetaDataService created in the constructor and reused by
 * each call.
 */
package com.jalvono.plmapi.connector.sdk.part;

import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemLoadMetaDataService;
import com.jalvono.plmapi.ext.PlmContext;

public class PartLoadMetaDataHandler extends SdkHandler {

  private ItemLoadMetaDataService itemService = null;
  
  public PartLoadMetaDataHandler() {
    super(PartLoadMetaDataHandler.class);
    this.itemService = new ItemLoadMetaDataService(PartLoadMetaDataHandler.class);
  }
  
  public PlmResponse call(PlmContext context, String operation, PlmRequest request){
    // The ItemConstants.CLASS_PARTS_CLASS constant is passed as the third argument on every call;
    // the operation name is not read.
    return itemService.loadMetaData(context, request, ItemConstants.CLASS_PARTS_CLASS);
  }
}

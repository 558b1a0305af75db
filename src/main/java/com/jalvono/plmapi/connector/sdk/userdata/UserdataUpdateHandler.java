/*
 * Handles a userdata update: it passes the context and request to a new UserdataService, returns
 * that service's response unchanged and ignores the operation name.
 */
package com.jalvono.plmapi.connector.sdk.userdata;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;

public class UserdataUpdateHandler extends SdkHandler
{
  public UserdataUpdateHandler()
  {
    super(UserdataUpdateHandler.class);
  }  

  public PlmResponse call(final PlmContext context,
                          final String plmOperation,
                          final PlmRequest plmRequest)
  {
    UserdataService us = new UserdataService(UserdataUpdateHandler.class);
    PlmResponse plmResponse = us.updateUserData(context, plmRequest);
    
    return plmResponse;
  }
}

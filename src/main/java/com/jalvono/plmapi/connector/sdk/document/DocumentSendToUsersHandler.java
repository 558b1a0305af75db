/*
 * Handler that hands each request to ItemSendToUsersService.sendToUsers and returns whatever
 * response that call builds. The operation name is ignored.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemSendToUsersService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentSendToUsersHandler extends SdkHandler
{
    private ItemSendToUsersService itemSendToUsersService;
    
    public DocumentSendToUsersHandler() {
        super(DocumentSendToUsersHandler.class);
        // The service is created once per handler with this handler's class and is reused for
        // every call.
        this.itemSendToUsersService = new ItemSendToUsersService(DocumentSendToUsersHandler.class);
    }
    
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        return this.itemSendToUsersService.sendToUsers(context, request);
    }
}

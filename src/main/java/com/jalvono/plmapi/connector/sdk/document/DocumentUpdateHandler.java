/*
 * Handler that updates a document by delegating the context and request to ItemService.update and
 * returning that response untouched.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentUpdateHandler extends SdkHandler
{
    private ItemService itemService;
    
    public DocumentUpdateHandler() {
        super(DocumentUpdateHandler.class);
        // The item service is tied to this handler's class and reused for each call.
        this.itemService = new ItemService(DocumentUpdateHandler.class);
    }
    
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        return this.itemService.update(context, request);
    }
}

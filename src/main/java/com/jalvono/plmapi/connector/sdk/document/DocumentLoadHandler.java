/*
 * Loads document objects by delegating to an ItemService created in the constructor and returning
 * the response from its loadObjects method.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentLoadHandler extends SdkHandler {
    
    private ItemService itemService = null;

    public DocumentLoadHandler() {
        // Both the base and the service are given the same class argument.
        super(DocumentGetStructureHandler.class);
        itemService = new ItemService(DocumentGetStructureHandler.class);
    }

    /* (non-Javadoc)
     * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#call(com.jalvono.plmapi.ext.PlmContext, java.lang.String, com.jalvono.plmapi.api.PlmRequest)
     */
    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // soapAction is ignored; context and request go through unchanged.
        return itemService.loadObjects(context, request);
    }

}

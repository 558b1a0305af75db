/*
 * Fetches a document object through an ItemGetService created in the constructor, returning the
 * service's response without change; soapAction plays no part.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetHandler extends SdkHandler {
    
    /**
     * Holds an ItemGetService, not an ItemService; call uses only its getItemObject method.
     */
    private ItemGetService itemService = null;

    /**
     *  Set things up
     */
    public DocumentGetHandler() {
        super(DocumentGetHandler.class);
        itemService = new ItemGetService(DocumentGetHandler.class);
    }

    /* (non-Javadoc)
     * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#call(com.jalvono.plmapi.ext.PlmContext, java.lang.String, com.jalvono.plmapi.api.PlmRequest)
     */
    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // The context and request are forwarded as received.
        return itemService.getItemObject(context, request);
    }

}

/*
 * Reads a document's properties and then enriches them with configured tables, running two
 * ItemGetPropertiesService calls in sequence on one service instance.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetPropertiesService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetPropertiesHandler extends SdkHandler {
    
    private ItemGetPropertiesService service = null;

    public DocumentGetPropertiesHandler() {
        super(DocumentGetPropertiesHandler.class);
        service = new ItemGetPropertiesService(DocumentGetPropertiesHandler.class);
    }

    /* (non-Javadoc)
     * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#call(com.jalvono.plmapi.ext.PlmContext, java.lang.String, com.jalvono.plmapi.api.PlmRequest)
     */
    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // First pass: the plain property response for the requested object.
        PlmResponse response = service.getProperties(context, request);
        // The first response is turned into a new "getproperties" request, so addConfiguredTables
        // works from the fetched data; its result replaces the first response.
        response = service.addConfiguredTables(context, PlmImplHelper.createRequest(response, "getproperties", true, true), null );
        return response;
    }

}

/*
 * Returns a document's structure by calling ItemService.getStructure with the context, the request
 * and a fixed flag, using a service built once in the constructor.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetStructureHandler extends SdkHandler {

    private ItemService itemService = null;

    public DocumentGetStructureHandler() {
        super(DocumentGetStructureHandler.class);
        itemService = new ItemService(DocumentGetStructureHandler.class);
    }

    /**
     * Mirrors the static getClassRCSId.
     */
    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DocumentGetStructureHandler.java,v 34.5 2007/07/05 20:38:12 devuser Exp $";
    }

    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // The third argument is always true here; soapAction is not used.
        return itemService.getStructure(context, request, true);
    }
}

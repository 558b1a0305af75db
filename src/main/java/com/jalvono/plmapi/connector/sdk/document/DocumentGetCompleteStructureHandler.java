/*
 * Returns a document's complete structure by handing the context and request to an ItemService
 * built in the constructor, passing its response back unchanged.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetCompleteStructureHandler extends SdkHandler {

    private ItemService itemService = null;

    public DocumentGetCompleteStructureHandler() {
        super(DocumentGetCompleteStructureHandler.class);
        itemService = new ItemService(DocumentGetCompleteStructureHandler.class);
    }

    /**
     * Same identifier string as the static getClassRCSId.
     */
    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DocumentGetCompleteStructureHandler.java,v 34.5 2007/07/05 20:38:12 devuser Exp $";
    }

    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // Unlike DocumentGetStructureHandler, no flag is passed here: getCompleteStructure takes
        // only context and request, and soapAction is ignored.
        PlmResponse response = itemService.getCompleteStructure(context, request);
        return response;
    }
}

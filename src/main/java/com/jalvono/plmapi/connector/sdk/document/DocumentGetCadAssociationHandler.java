/*
 * Answers a document's CAD association request by forwarding the context and request to an
 * ItemService that the constructor creates and keeps for the handler's lifetime; the response is
 * returned as the service builds it.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetCadAssociationHandler extends SdkHandler {

    private ItemService itemService = null;

    /**
     * Constructor. Set things up.
     */
    public DocumentGetCadAssociationHandler() {
        super(DocumentGetCadAssociationHandler.class);
        itemService = new ItemService(DocumentGetCadAssociationHandler.class);
    }

    /**
     * Delegates to the static getClassRCSId so the instance and the class report the same
     * identifier.
     */
    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DocumentGetCadAssociationHandler.java,v 34.4 2007/07/05 20:38:12 devuser Exp $";
    }

    /* (non-Javadoc)
     * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#call(com.jalvono.plmapi.ext.PlmContext, java.lang.String, com.jalvono.plmapi.api.PlmRequest)
     */
    public PlmResponse call(PlmContext context, String soapAction,
            PlmRequest request) {
        // soapAction is ignored; only context and request reach the service.
        return itemService.getCADAssociation(context, request);
    }
}

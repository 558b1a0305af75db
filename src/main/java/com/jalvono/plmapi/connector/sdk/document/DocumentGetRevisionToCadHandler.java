/*
 * Serves a document's revision-to-CAD request by creating a fresh ItemGetRevisionToCadService on
 * every call and returning its response; unlike most handlers here, no service is kept in a field.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.part.PartGetRevisionToCadHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetRevisionToCadService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetRevisionToCadHandler extends SdkHandler {

    public DocumentGetRevisionToCadHandler() {
        super(DocumentGetRevisionToCadHandler.class);
    }

    /**
     * Reports the same string as getClassRCSId.
     */
    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DocumentGetRevisionToCadHandler.java,v 34.2 2007/07/05 20:38:12 devuser Exp $";
    }

    /* (non-Javadoc)
     * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#call(com.jalvono.plmapi.ext.PlmContext, java.lang.String, com.jalvono.plmapi.api.PlmRequest)
     */
    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // A new service per call means no state held by a service instance carries over between
        // requests.
        ItemGetRevisionToCadService getRevisionToCadService = new ItemGetRevisionToCadService(PartGetRevisionToCadHandler.class);
        // Context and request pass through untouched; soapAction is ignored.
        return getRevisionToCadService.getRevisionToCad(context, request);
    }

}

/*
 * Handler that forwards a request to DocumentFileRelationService.changeCheckOutStatus and returns
 * its response. Unlike the reserve and unreserve handlers, it passes no fixed action string, so
 * whatever choice the service makes must come from the context or the request.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.DocumentFileRelationService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentUpdateCheckoutStatusHandler extends SdkHandler
{
    private DocumentFileRelationService documentFileRelationService;
    
    public DocumentUpdateCheckoutStatusHandler() {
        super(DocumentUpdateCheckoutStatusHandler.class);
        // Constructed once per handler with this class and shared by all calls on the instance.
        this.documentFileRelationService = new DocumentFileRelationService(DocumentUpdateCheckoutStatusHandler.class);
    }
    
    public String getRCSId() {
        return getClassRCSId();
    }
    
    public static String getClassRCSId() {
        return "$Id: DocumentUpdateCheckoutStatusHandler.java,v 34.6 2007/07/05 20:38:12 devuser1 Exp $";
    }
    
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        // operationName is accepted but not forwarded.
        return this.documentFileRelationService.changeCheckOutStatus(context, request);
    }
}

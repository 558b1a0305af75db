/*
 * Handler that reserves a document's files by calling
 * DocumentFileRelationService.toggleCheckOutStatus with the fixed action "CHECKOUT" and returning
 * the service's response unchanged. The operation name is not read.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.DocumentFileRelationService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentReserveFilesHandler extends SdkHandler
{
    private DocumentFileRelationService documentFileRelationService;
    
    public DocumentReserveFilesHandler() {
        super(DocumentReserveFilesHandler.class);
        // The service is given this handler's class, the same class passed to the superclass
        // constructor.
        this.documentFileRelationService = new DocumentFileRelationService(DocumentReserveFilesHandler.class);
    }
    
    public String getRCSId() {
        return getClassRCSId();
    }
    
    public static String getClassRCSId() {
        return "$Id: DocumentReserveFilesHandler.java,v 34.1 2007/07/20 10:15:50 devuser1 Exp $";
    }
    
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        // The literal "CHECKOUT" is all that sets this handler apart from
        // DocumentUnreserveFilesHandler, which calls the same method with "CANCELCHECKOUT".
        return this.documentFileRelationService.toggleCheckOutStatus(context, request, "CHECKOUT");
    }
}

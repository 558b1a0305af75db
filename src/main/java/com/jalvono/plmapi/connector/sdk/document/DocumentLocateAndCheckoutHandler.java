/*
 * Locates a document's files and, only when that succeeds, marks them checked out through a second
 * DocumentFileRelationService call. The located-files response is turned into a new
 * "update-checkout-status" request so the checkout step works on what was found, and the caller
 * receives either the failed locate response or the checkout response.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.DocumentFileRelationService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentLocateAndCheckoutHandler extends SdkHandler {

    private DocumentFileRelationService documentFileRelationService = null;

    public DocumentLocateAndCheckoutHandler() {
        super(DocumentLocateAndCheckoutHandler.class);
        documentFileRelationService = new DocumentFileRelationService(DocumentLocateAndCheckoutHandler.class);
    }
    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DocumentLocateAndCheckoutHandler.java,v 34.4 2007/07/05 20:38:12 devuser Exp $";
    }

    public PlmResponse call(PlmContext context,
            String operation,
            PlmRequest request) {
    	// The operation argument is dropped; the sequence of steps is fixed.
    	return locateAndCheckOut( context, request );
    }

    /*
     * Locates the files and, if that succeeds, marks them as checked out.
     */
    protected PlmResponse locateAndCheckOut(PlmContext context, PlmRequest request) {

        PlmResponse response = null;

        response = documentFileRelationService.locateFiles(context, request);

        // A failed locate is returned unchanged, so no checkout step runs after it.
        if (response.getStatus().isSuccess()) {
        	PlmRequest newRequest = PlmImplHelper.createRequest(response, "update-checkout-status", true, true);
        	response = documentFileRelationService.toggleCheckOutStatus(context, newRequest, "CHECKOUT");
        }

        return response;
    }

}

/*
 * Lists the files related to a document by delegating to a DocumentFileRelationService that the
 * constructor builds once per handler; the service's response is returned as is.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.DocumentFileRelationService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetFilesHandler extends SdkHandler {

    /**
     * Created with this handler's class, so the service and the SdkHandler base receive the same
     * class argument.
     */
    private DocumentFileRelationService documentFileRelationService = null;

    public DocumentGetFilesHandler() {
        super(DocumentGetFilesHandler.class);
        documentFileRelationService = new DocumentFileRelationService(DocumentGetFilesHandler.class);
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DocumentGetFilesHandler.java,v 34.2 2007/07/05 20:38:12 devuser Exp $";
    }

    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // soapAction is unused.
        return documentFileRelationService.getFiles(context, request);
    }

}

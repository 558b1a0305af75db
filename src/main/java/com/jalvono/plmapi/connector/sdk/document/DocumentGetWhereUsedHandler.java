/*
 * Answers where a document is used by creating an ItemGetWhereUsedService on each call and
 * returning its response; the handler holds no service field.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetWhereUsedService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetWhereUsedHandler extends SdkHandler {

    public DocumentGetWhereUsedHandler() {
        super(DocumentGetWhereUsedHandler.class);
    }

    /**
     * Returns the static getClassRCSId value.
     */
    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DocumentGetWhereUsedHandler.java,v 34.2 2007/07/05 20:38:12 devuser Exp $";
    }

    public PlmResponse call(PlmContext context, String operation,
            PlmRequest request) {
        // Built per call, so no service instance is shared between requests; the operation
        // argument is unused.
        ItemGetWhereUsedService getWhereUsedService = new ItemGetWhereUsedService(
                DocumentGetWhereUsedHandler.class);
        return getWhereUsedService.getWhereUsed(context, request);
    }

}

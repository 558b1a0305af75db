/*
 * Returns the options available for a document by delegating to an ItemGetOptionService that the
 * constructor creates with this handler's class.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemGetOptionService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentGetOptionsHandler extends SdkHandler {
    
    /**
     * Set once in the constructor and not reassigned, so each call uses the same service instance.
     */
    private ItemGetOptionService getOptionService = null;

    public DocumentGetOptionsHandler() {
        super(DocumentGetOptionsHandler.class);
        getOptionService =new ItemGetOptionService(DocumentGetOptionsHandler.class);
    }

    /* (non-Javadoc)
     * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#call(com.jalvono.plmapi.ext.PlmContext, java.lang.String, com.jalvono.plmapi.api.PlmRequest)
     */
    public PlmResponse call(PlmContext context, String soapAction, PlmRequest request) {
        // soapAction is not passed on.
        return getOptionService.getObjectOptions(context, request);
    }

}

/*
 * Loads metadata for the documents class by passing ItemConstants.CLASS_DOCUMENTS_CLASS to an
 * ItemLoadMetaDataService built in the constructor.
 */
package com.jalvono.plmapi.connector.sdk.document;

import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ItemLoadMetaDataService;
import com.jalvono.plmapi.ext.PlmContext;

public class DocumentLoadMetaDataHandler extends SdkHandler {
    
    /**
     * Created once per handler instance.
     */
    private ItemLoadMetaDataService dataService = null;

    public DocumentLoadMetaDataHandler() {
        super(DocumentLoadMetaDataHandler.class);
        dataService = new ItemLoadMetaDataService( DocumentLoadMetaDataHandler.class );
    }

    public PlmResponse call(PlmContext context, String operation,
            PlmRequest request) {
        // The constant is the only thing this handler adds to the request; operation is not used.
        return dataService.loadMetaData( context, request, ItemConstants.CLASS_DOCUMENTS_CLASS );
    }

}

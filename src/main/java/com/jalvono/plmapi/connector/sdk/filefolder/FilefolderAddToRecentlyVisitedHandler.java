/*
 * Handler that passes each request to FilefolderService.addToRecentlyVisited and returns that
 * service's response unchanged. The operation name is not consulted.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;

public class FilefolderAddToRecentlyVisitedHandler extends SdkHandler
{
    private FilefolderService filefolderService;
    
    public FilefolderAddToRecentlyVisitedHandler() {
        super(FilefolderAddToRecentlyVisitedHandler.class);
        // The service is created with this handler's class and kept for every later call on this
        // instance.
        this.filefolderService = new FilefolderService(FilefolderAddToRecentlyVisitedHandler.class);
    }
    
    /**
     * Instance form of the static getClassRCSId, so both return the same fixed string.
     */
    public String getRCSId() {
        return getClassRCSId();
    }
    
    public static String getClassRCSId() {
        return "$Id: FilefolderAddToRecentlyVisitedHandler.java,v 34.4 2007/07/05 20:42:35 devuser2 Exp $";
    }
    
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        return this.filefolderService.addToRecentlyVisited(context, request);
    }
}

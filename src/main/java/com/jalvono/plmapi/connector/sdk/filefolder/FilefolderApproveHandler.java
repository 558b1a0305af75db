/*
 * Handler that approves a file folder by calling FilefolderService.approveReject with the fixed
 * action "approve" and returning its response.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;

public class FilefolderApproveHandler extends SdkHandler
{
    private FilefolderService filefolderService;
    
    public FilefolderApproveHandler() {
        super(FilefolderApproveHandler.class);
        this.filefolderService = new FilefolderService(FilefolderApproveHandler.class);
    }
    
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        // The literal "approve" picks the approving branch of the shared approve/reject method,
        // and operationName is ignored.
        return this.filefolderService.approveReject(context, request, "approve");
    }
}

/*
 * Handler that returns FileService.getCompleteStructure for the given context and request, passing
 * the result through without change.
 */
package com.jalvono.plmapi.connector.sdk.file;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FileService;
import com.jalvono.plmapi.ext.PlmContext;

public class FileGetCompleteStructureHandler extends SdkHandler
{
    private FileService fileService;
    
    public FileGetCompleteStructureHandler() {
        super(FileGetCompleteStructureHandler.class);
        // A single service instance per handler, built with this handler's class.
        this.fileService = new FileService(FileGetCompleteStructureHandler.class);
    }
    
    public PlmResponse call(final PlmContext context, final String operationName, final PlmRequest request) {
        // The operation name is dropped; only the context and request reach the service.
        return this.fileService.getCompleteStructure(context, request);
    }
}

/*
 * Answers a program structure request by passing the context and request to a ProgramService
 * created with the handler, always with the flag set to true.
 */
package com.jalvono.plmapi.connector.sdk.program;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ProgramService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * This is a sample program service to get the structure of the program.
 * 
 */
public class ProgramGetStructureHandler extends SdkHandler {
	private ProgramService programService;
	
	public ProgramGetStructureHandler() {
		super(ProgramGetStructureHandler.class);
		// The service is built once here and shared by all later calls, so call needs no setup of
		// its own.
		programService =  new ProgramService(ProgramGetStructureHandler.class);
		
	}
	
	public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
		return programService.getStructure(context, request, true);
	}
}

/*
 * Answers a program structure request by handing the context and request to a ProgramService built
 * in the constructor, always asking it for the structure with the flag set to true.
 */
package com.jalvono.plmapi.connector.sdk.program;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ProgramService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * This is a sample program service to get the complete structure of the program.
 * 
 */
public class ProgramGetCompleteStructureHandler extends SdkHandler {
	private ProgramService programService;
	
	public ProgramGetCompleteStructureHandler() {
		super(ProgramGetCompleteStructureHandler.class);
		// One service is created per handler, tagged with this handler's class, and reused by
		// every call.
		programService = new ProgramService(ProgramGetCompleteStructureHandler.class);
	}
	
	public PlmResponse call(PlmContext context, String operation, PlmRequest request) {
		return programService.getStructure(context, request, true);
	}
}

package com.jalvono.plmapi.handler;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmContext;

/**
 * Interface for the handler
 */
public interface PlmObjectHandler {

	/**
	 * Method to execute the request and return a response. It can execute any operation 
	 * on the system and returns the operation status to the caller. 
	 * 
	 * @param context
	 * Contains the session information that will be used by the executing agent 
	 * 
	 * @param operationName
	 * The name of the operation that must be used to get the result
	 * 
	 * @param request
	 * The actual request
	 * 
	 * @return
	 * Response object containing the success or failure status and the data
	 * 
	 * @throws PlmException
	 * Generic exception that can be used by the caller to take appropriate action
	 */
	public PlmResponse execute(PlmContext context, String operationName,
			PlmRequest request) throws PlmException;
}

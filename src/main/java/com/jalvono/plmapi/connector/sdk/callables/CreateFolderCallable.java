/*
 * Creates a folder by handing the context and request to UserdataService, which is built with the
 * RenameFolderCallable class rather than this one.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.UserdataService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

public class CreateFolderCallable extends SdkCallable
{

	public CreateFolderCallable() {
		super(resolveCallableClass());
	}

	/**
	 * Caches CreateFolderCallable.class, taken as an array component type, in a static field on
	 * first use.
	 */
	private static Class resolveCallableClass() {
		Class result = createFolderClass;

		if(result == null)
		{
			result = new CreateFolderCallable[0].getClass().getComponentType();
			createFolderClass = result;
		}
		
		return result;
	}

	public PlmResponse call(PlmApiHandlerManager plmapihandler, PlmContext context, String plmapiAction, PlmRequest request) {
		
		// The RenameFolderCallable class is cached in its own static field, separate from
		// createFolderClass, before it is given to the service.
		Class result2 = renameFolderClass;

		if(result2 == null)
		{
			result2 = new RenameFolderCallable[0].getClass().getComponentType();
			renameFolderClass = result2;
		}
		
		UserdataService userdataservice = new UserdataService(result2);
		PlmResponse response = userdataservice.createFolder(context, request);
		return response;
	}

	private static Class createFolderClass;
	private static Class renameFolderClass;
}

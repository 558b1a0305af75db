/*
 * Handles a change of a file folder's check-out status by passing the context and the whole
 * request to FilefolderService.changeCheckOutStatus. The service is built once in the constructor
 * with this class and reused for every call.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;

public class FilefolderUpdateCheckoutStatusHandler extends SdkHandler
{
	private FilefolderService filefolderService;

	public FilefolderUpdateCheckoutStatusHandler()
	{
		super(FilefolderUpdateCheckoutStatusHandler.class);
		filefolderService = new FilefolderService(
				FilefolderUpdateCheckoutStatusHandler.class);
	}	
	
    public String getRCSId()
    {
        return getClassRCSId();
    }

    /**
     * getRCSId returns this same static string.
     */
    public static String getClassRCSId()
    {
        return "$Id: FilefolderUpdateCheckoutStatusHandler.java,v 1.2 2007/07/05 20:42:35 asmith01 Exp $";
    }
    
	/**
	 * @see SdkHandler#call
	 */    
	public PlmResponse call(PlmContext ctx, String behaviorName,
			PlmRequest request)
	{
		// The behavior name is not passed on, so the same status change runs whatever behavior
		// name arrives.
		return filefolderService.changeCheckOutStatus(ctx, request);
	}
}

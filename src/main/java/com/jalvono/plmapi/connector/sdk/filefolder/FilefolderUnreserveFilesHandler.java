package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;

/**
 *
 * File Folder UnReserve files handler.
 */
public class FilefolderUnreserveFilesHandler extends SdkHandler
{
	/**
	 * This handler cancels the check-out of the file folder's files by delegating to
	 * FilefolderService with the "CANCELCHECKOUT" action.
	 */
	private FilefolderService filefolderService;

	/**
	 * Empty Constructor
	 */
	public FilefolderUnreserveFilesHandler()
	{
		super(FilefolderUnreserveFilesHandler.class);
		filefolderService = new FilefolderService(
				FilefolderUnreserveFilesHandler.class);
	}	
	
	/** 
	 * This source code is managed by the Concurrent Versions System.
	 * @return the RCS id of this class
	 */
    public String getRCSId()
    {
        return getClassRCSId();
    }

    /** 
     * This source code is managed by the Concurrent Versions System.
     * @return the RCS id of this class
     */
    public static String getClassRCSId()
    {
        return "$Id: FilefolderUnReserveFilesHandler.java,v 34.1 2007/07/20 10:16:27 jdoe01 Exp $";
    }
    
	/**
	 * @see SdkHandler#call
	 */
	public PlmResponse call(PlmContext context, String behaviorName,
			PlmRequest request)
	{

		// behaviorName is ignored. The same cancel action runs for any behavior that routes the
		// request here.
		return filefolderService.toggleCheckOutStatus(context, request,
				"CANCELCHECKOUT");
	}
}

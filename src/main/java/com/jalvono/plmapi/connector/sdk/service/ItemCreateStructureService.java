/*
 * Creates relations for each object in a request and returns the objects as createRelations hands
 * them back. createStructure reads the delete-rows header parameter once, passes the same flag for
 * every object, and adds each result to the response in request order. The first APIException or
 * PlmException stops the loop and becomes an error status on that response.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * This implements the service to create item structures (relations) via SDK.
 * 
 *
 */


public class ItemCreateStructureService extends ItemService
{

    public ItemCreateStructureService(Class loggingClass)
    {
        super(loggingClass);
    }
    
    /**
     * Instance accessor that delegates to the static getClassRCSId, so both return the same
     * constant identifier string.
     */
    public String getRCSId()
    {
        return getClassRCSId();
    }
    
    public static String getClassRCSId()
    {
        return "$Id: ItemCreateStructureService.java,v 34.4 2007/07/05 16:54:17 devuser Exp $";
    }

    public PlmResponse createStructure(PlmContext context, PlmRequest request)
    {
        
        PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, false);
        PlmData requestData = request.getData();
        
        PlmData responseData = response.getData();
        PlmObject object = null;
        // Defaults to true; only the exact string false turns it off, so a missing parameter,
        // FALSE or no all leave it true, because String.equals is case-sensitive.
        boolean deleteRows = true;
        if (String.valueOf(false).equals(request.getHeader().getParameterValue("delete-rows"))) {
        	deleteRows = false;
        }

        try
        {
            
            Collection list = requestData.getObjects();
            
            if (null != list)
            {
            	Iterator iter = list.iterator();
            	
                 while(iter.hasNext())
                {
                	object = (PlmObject) iter.next();
                    // The returned object replaces the request object; if createRelations throws,
                    // object still holds the request object, which the catch blocks then report.
                    object = createRelations(context, object, deleteRows);
                                         
                    responseData.addObject(object);
                }

            }
        }
        catch (APIException e)
        {
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
                    object, null, null, e.getClass().getName(), null, e);

        }
        catch (PlmException e)
        {
        	PlmSdkStatusHelper.addErrorStatus(getLogger(), response,
                    object, null, null, e.getClass().getName(), null, e);

        
        }
        
        
        return response;
    }

}

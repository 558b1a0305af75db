/*
 * Creates one PLM item for each object in a request and answers with the created items. createItem
 * walks the request objects in order, builds each one through the inherited create method,
 * converts the result back with getPlmObject and adds it to the response data. The first
 * APIException or PlmException ends the loop and is recorded as an error status on the same
 * response.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.IDataObject;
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
 * This implements the service to create items via SDK.
 * 
 *
 */


public class ItemCreateService extends ItemService
{

    public ItemCreateService(Class loggingClass)
    {
        super(loggingClass);
    }
    
    public PlmResponse createItem(PlmContext context, String entity, PlmRequest request)
    {
        
        PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse(request, false);
        PlmData requestData = request.getData();
        
        PlmData responseData = response.getData();
        // Held outside the try so both catch blocks can name the object being created when a
        // failure occurs; it stays null if the failure comes before the first object.
        PlmObject object = null;

        try
        {
            
            Collection list = requestData.getObjects();
            
            // A null object collection yields an empty response with no error status.
            if (null != list)
            {
                Iterator iter = list.iterator();
                
                while(iter.hasNext())
                {
                    object = (PlmObject) iter.next();
                    
                    IDataObject dataObject = this.create(context, object);
                    
                    // Objects created before a failure stay in the response, since the catch
                    // blocks only add an error status.
                    responseData.addObject(getPlmObject(context, dataObject, null));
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

/*
 * Answers a "getdata" action by looking up the version of the server whose URL arrives on the
 * first request object, and writing that version back onto the same object. execute matches the
 * action and hands off to getServerData. getServerData first requires an SDK session from the
 * context, then fills the response's data. API and PLM exceptions become error responses instead
 * of propagating.
 */
package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.AgileSessionFactory;
import com.jalvono.api.IAgileSession;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;

/**
 * Custom object handler that reports the version of an Agile server.
 */
public class ServerData implements PlmObjectHandler {
    
    public PlmResponse getServerData(PlmContext context, PlmRequest request) {
        
        PlmInternalResponse response = 
            PlmImplHelper.createResponse(request, false);
        
        IAgileSession session = null;
        
        // An SDK connector context carries the session directly. Any other context must have
        // stored it under the parameter key below, and a value of another type there would fail
        // the cast.
        if(context instanceof SdkConnectorContext) {
            session = ((SdkConnectorContext) context).getSdkSession();
        }
        else {
            session = (IAgileSession)context.getParameterValue("SdkSessionMapKey");    
        }
        
        PlmData resultData = null;
        
        // Without a session the request is refused before any server lookup, whichever way the
        // context was searched.
        if(null == session) {
            String msg = 
                "Could not locate valid SDK session in context to execute 'serverdata.getdata'";
            return PlmImplHelper.createErrorResponse(response, msg);
        }
        
        try {

            PlmObject object = null;
            
            // Only the first object is used. When the request has no data or no objects, object
            // stays null and no version is looked up.
            if(request.getData() != null && 
                    request.getData().getObjects() != null &&
                    request.getData().getObjects().iterator() != null && 
                    request.getData().getObjects().iterator().hasNext()) {
                object = (PlmObject) request.getData().getObjects().iterator().next();
            	
        		String serverUrl = object.getAttributeValue("server-url");
            	AgileSessionFactory agileSessionFactory = AgileSessionFactory.getInstance(serverUrl);
			    String serverVersion = agileSessionFactory.getServerVersion();
		        // The version is written onto the caller's own request object, so the response
		        // data carries that same instance.
		        object.setAttributeValue("server-version", serverVersion); //pass out the version
            }

            resultData = response.getData();
            resultData.addObject(object);

        }
        catch (APIException e) {
            return SdkHelper.createErrorResponse(response, e);
        }
        catch (PlmException e) {
            return PlmImplHelper.createErrorResponse(response, e);
        }

        return response;
        
    }
    
    public PlmResponse execute(PlmContext context, String action, PlmRequest request) 
        throws PlmException {
        
        // The match ignores case, so "GetData" also reaches getServerData, while every other
        // action gets an error response.
        if("getdata".equalsIgnoreCase(action)) {
            return getServerData(context, request);
        }
        
        else {
            return PlmImplHelper.createErrorResponse(
                    PlmImplHelper.createResponse(request, true), "The method not supported");
        }
        
    }

}

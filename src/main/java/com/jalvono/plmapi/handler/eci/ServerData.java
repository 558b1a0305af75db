/*
 * Answers the "getdata" action by echoing the first request object back with a "server-version"
 * attribute set. Any other action, or a context without an ECI session, yields an error response
 * instead.
 */
package com.jalvono.plmapi.handler.eci;

import com.jalvono.eci.EciCon;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.eci.EciConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;

/**
 * Handler returning server data (server version) to the API
 * 
 */
public class ServerData implements PlmObjectHandler {

   /**
    * Never throws. Exceptions inside the try become error responses, and a request without objects
    * gets a response with empty data. Only the first request object is used; any others are
    * dropped.
    */
   public PlmResponse getServerData(PlmContext context, PlmRequest request) {
	    PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
	      EciCon session = null;
	      // The instanceof check means a context of another type yields the error response below
	      // rather than a ClassCastException.
	      if (context instanceof EciConnectorContext) {
	          session = ((EciConnectorContext) context).getEciSession();
	      }
	      
	      PlmData resultData=null;
	      if (null == session) {
	         String msg = "Could not locate valid ECI session in context to execute 'serverdata.getdata'";
	         return PlmImplHelper.createErrorResponse(response, msg);
	      }
	      
	      try {
	    	  PlmObject object = null;
	    	  //check that request contains an object - no error raise if none found
	    	  if (request.getData() !=null && request.getData().getObjects()!=null && request.getData().getObjects().iterator()!=null
	    			  && request.getData().getObjects().iterator().hasNext())
	    	  {
	    		  object = (PlmObject)request.getData().getObjects().iterator().next();
	    		  object.getAttributeValue("server-url");
	    		  // The same request object instance, not a copy, is added to the response data.
	    		  object.setAttributeValue("server-version", "e6");
	    	  }
	        
	    	  resultData = response.getData();
	    	  if (object != null) {
	    		  resultData.addObject(object);
	    	  }
	    	  
	        return response;
	      }catch(Exception e){
	    	  // Only the message is kept; the original exception is not attached.
	    	  PlmException pe = new PlmException(e.getMessage());
		      return PlmImplHelper.createErrorResponse(response, pe);
	      }

  }

   
   public PlmResponse execute(PlmContext context, String action, PlmRequest request)
         throws PlmException {
	   
	      //check for the operation name
	      if ("getdata".equalsIgnoreCase(action)) {
	         return getServerData(context, request);
	      } else {
	    	  // The error response is built from a fresh response for the request.
	    	  return PlmImplHelper.createErrorResponse(PlmImplHelper.createResponse(request, false),"The method not supported");
	      }
   }
}

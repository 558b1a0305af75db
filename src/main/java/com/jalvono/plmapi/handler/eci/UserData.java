/*
 * Answers the actions "ifsurl" and "getdata" in the same way, with one new "userdata" object that
 * holds fixed "fs-url" and "language" values. Other actions, or a missing session, yield an error
 * response.
 */
package com.jalvono.plmapi.handler.eci;

import com.jalvono.eci.EciCon;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.eci.EciConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;

/**
 * Handler for accessing IFS parameters from API
 * (ifsurl and getdata actions)
 * 
 */
public class UserData implements PlmObjectHandler {

   /**
    * Ignores the request data and always builds a new object. The context cast sits outside the
    * try, so a context of another type raises ClassCastException to the caller.
    */
   public PlmResponse getUserData(PlmContext context, PlmRequest request) {
	  //response is created from request with blank data

      PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
      
	  EciCon session = ((EciConnectorContext) context).getEciSession();
      
      PlmData resultData=null;
	      
      if (null == session) {
         String msg = "Could not locate valid ECI  session in context to execute 'userdata.ifsurl'";
         return PlmImplHelper.createErrorResponse(response, msg);
      }
      
      try {
    	//get the current user information - result is not used
    	session.getUser();
    	
    	//get hardcoded text at that moment
    	String language = "en";
    	// Both attribute values are fixed literals here, so they do not vary with the session.
    	String ifsURL = "";
    
    	resultData = response.getData();
    			  
	  	PlmObject object = PlmFactory.createObject("userdata");
	  	
	  	object.setAttributeValue("fs-url", ifsURL);
	  	
	  	object.setAttributeValue("language", language);
    	
    	//add object to return data
    	resultData.addObject(object);
    	
        return response;
      }catch(Exception e){
    	  // Only the message is kept; the original exception is not attached.
    	  PlmException pe = new PlmException(e.getMessage());
	      return PlmImplHelper.createErrorResponse(response, pe);
      }
  }

   @Override
   public PlmResponse execute(PlmContext context, String action, PlmRequest request)
         throws PlmException {
   
	      //check for the operation name
	      if ("ifsurl".equalsIgnoreCase(action)) {
	         return getUserData(context, request);
	      } else if ("getdata".equalsIgnoreCase(action)) {
	         return getUserData(context, request);
	      } else {
	    	  // Unlike the other paths, this error response is built directly from the request.
	    	  return PlmImplHelper.createErrorResponse(request,"The method not supported");
	      }

   }
}

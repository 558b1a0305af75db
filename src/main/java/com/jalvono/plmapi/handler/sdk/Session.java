/*
 * Handles the "getserverdata" action by copying a server version already stored in the context
 * into the response header, without contacting any server. execute matches the action exactly and
 * case-sensitively, so "getServerData" is rejected with an error message naming the action.
 */
package com.jalvono.plmapi.handler.sdk;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;

/**
 * This class implements operations on a session.
 */
public class Session implements PlmObjectHandler {
    
    /**
     * {@inheritDoc}
     */
    public PlmResponse execute(PlmContext aContext, String aAction, PlmRequest aRequest) throws PlmException {
        
        if("getserverdata".equals(aAction)) {
            return getServerData(aContext, aRequest);
        }

        return PlmImplHelper.createErrorResponse(aRequest, 
            new StringBuffer().append("The action ").
                    append(aAction).
                        append(" not supported").toString());
        
    }

    /**
     * Retrieves server data.
     * @param aContext the current context
     * @param aRequest the underpinning <code>PlmRequest</code> object
     * @return a newly created instance of <code>PlmResponse</code>
     */
    private PlmResponse getServerData(PlmContext aContext, PlmRequest aRequest) {

        PlmInternalResponse response = PlmImplHelper.createResponse(aRequest, false);
        // The version must have been placed in the context beforehand under this key. Any object
        // type is accepted and turned into text.
        Object serverVersion = aContext.getParameterValue("ServerVersionMapKey");
        
        // A missing value yields an empty string rather than null, so the header parameter is
        // always set. For example, a stored Integer 9 becomes "9".
        String version = (null == serverVersion) ? "" : String.valueOf(serverVersion);
        PlmHeader header = response.getHeader();
        header.setParameter("server-version", version);
                
        return response;
        
    }


}

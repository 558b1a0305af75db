package com.jalvono.plmapi.ext.callable;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.ext.AbstractPlmApiCallForwarder;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements default behaviors for PlmCallable implementations.
 */
public abstract class AbstractPlmApiCallable extends AbstractPlmApiCallForwarder implements PlmApiCallable {

    /**
     * Per-instance logger, keyed by the subclass passed to the constructor rather than by this
     * abstract class.
     */
    private Logger mLogger = null;

    /**
     * Called by subclasses
     */
    protected AbstractPlmApiCallable(Class clazz) {
        // Trace output is grouped under the concrete callable's class, not under
        // AbstractPlmApiCallable.
        mLogger = Trace.getLogger(clazz);
    }

    protected Logger getLogger() {
        return mLogger;
    }

    /**
     * Used to merge the data and statuses from one or more <code>PlmResponse</code>
     * objects into a single response.
     * <p>
     * <strong>Note:</strong> This method expects the <code>PlmResponse</code>
     * objects to be the internal implementation objects (i.e.
     * <code>PlmInternalResponse</code>.
     *
     * @param request The original request.
     * @param responses the <code>List</code> of already acquired
     * <code>PlmResponse</code> objects.
     * @return The single merged <code>PlmResponse</code>.
     */
    protected PlmResponse mergeResponses(PlmRequest request, List responses) {
        // An empty response list returns this fresh response unchanged, with no data and no merged
        // status.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        PlmResponse resp;
		for (Iterator it = responses.iterator(); it.hasNext();) {
			resp = (PlmResponse) it.next();

			// Data from every response is appended in list order, so the merged data keeps the
			// order of the responses.
			response.getData().addAll(resp.getData());
			// Metadata is overwritten on each pass, so the last response's metadata is the one
			// kept. A response that is not a PlmInternalResponse fails here with
			// ClassCastException.
			response.setMetaData(((PlmInternalResponse) resp).getMetaData());
			
			Map<String, String> headerParams = resp.getHeader().getParameters();
			addHeaderParams(response, resp, headerParams);

            // Statuses from all responses are merged into the single result.
            PlmStatusHelper.mergeStatus(response, resp.getStatus());
        }

        return response;
    }

    /**
     * Used to merge the data and statuses from one or more <code>PlmResponse</code>
     * objects into a single response.
     * <p>
     * <strong>Note:</strong> This method expects the <code>PlmResponse</code>
     * objects to be the internal implementation objects (i.e.
     * <code>PlmInternalResponse</code>.
     *
     * @param request The original request.
     * @param responses the <code>List</code> of already acquired
     * <code>PlmResponse</code> objects.
     * @param topLevelData The <code>List</code> of top level <code>PlmData</code> objects
     * @return The single merged <code>PlmResponse</code>.
     */
    protected PlmResponse mergeResponses(PlmRequest request, List responses, List topLevelData) {
        // Unlike the two-argument overload, data comes only from topLevelData. The responses
        // contribute metadata, header parameters and statuses but none of their data.
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		
		Iterator it = responses.iterator();
        PlmResponse resp;
        PlmData data;
        while (it.hasNext()) {
            resp = (PlmResponse) it.next();

            response.setMetaData(((PlmInternalResponse) resp).getMetaData());
            
            Map<String, String> headerParams = resp.getHeader().getParameters();
			addHeaderParams(response, resp, headerParams);

            PlmStatusHelper.mergeStatus(response, resp.getStatus());
        }

        it = topLevelData.iterator();
        while (it.hasNext()) {
            data = (PlmData) it.next();
            response.getData().addAll(data);
        }

        return response;
    }
    
    /**
     * Copies each header key into the merged response. When responses share a key, the value from
     * the later response wins. A null or empty map adds nothing.
     */
    private void addHeaderParams(PlmInternalResponse response, PlmResponse resp, Map<String,String> headerParams) {
		if (null != headerParams && headerParams.size() > 0 ) {
            Iterator<String> itr = headerParams.keySet().iterator();
            while (itr.hasNext()) {
            	String key = itr.next();
            	response.getHeader().setParameter(key, resp.getHeader().getParameterValue(key));
            }
        }
    }
}

package com.jalvono.plmapi.ext.callable;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmApiCallForwarder;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

/**
 * Callable classes are invoked by physical API representation. For example, the
 * /item methods, e.g. create item, update item, etc.
 * <p>
 * <strong>Note:</strong> Callable APIs are responsible for checking the
 * <code>PlmRequest</code> objects for logical consistencies. If the request
 * has multiple objects then it is up to the Callable to choose which Header
 * to use.
 */
public interface PlmApiCallable extends PlmApiCallForwarder {

    /**
     * Performs the operation defined for the <code>PlmApiCallable</code>. Some
     * operations may span multiple <code>PlmRequest</code> objects. The
     * <code>PlmApiHandlerManager</code> is provided for this purpose.
     * @param pm the handler manager used to dispatch to handlers
     * @param context the context of the call
     * @param operation the operation to perform
     * @param request the request to perform
     * @return the result of the response (which may have errors)
     */
    PlmResponse call(PlmApiHandlerManager pm, PlmContext context, String operation, PlmRequest request);

}

package com.jalvono.plmapi.ext.handler;

import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.util.StringArray;

/**
 * Registration and execution interface for <code>PlmApiHandler</code> implementations.
 */
public interface PlmApiHandlerManager {

    /**
     * Register handler implementations for a given package.
     *
     * @param pkg the package to register against
     */
    void register(String pkg);

    /**
     * Register handler implementations for a given package.
     *
     * @param pkgs the packages to register against
     */
    void register(StringArray pkgs);

    /**
     * Determines if a handler is registered for a given entity
     *
     * @param operationName - name of the obejct operation
     * @param entity        - entity for which to find a handler
     * @return true if a handler could be located
     */
    boolean hasHandler(String operationName, PlmEntity entity);

    /**
     * Executes operation in context
     * <p/>
     * PlmHandlerManager locates a suitable handler matching the operation and the
     * entity of the child and calls PlmApiHandler.call passing in the PlmContext,
     * the operation and a PlmRequest built from the header and the child.
     *
     * @param context the context of the call
     * @param operation the operation to execute
     * @param header  the header of the request
     * @param child   the child of the request
     * @return  the response from the operation
     */
    PlmResponse call(PlmContext context, String operation, PlmHeader header, PlmChild child);


}

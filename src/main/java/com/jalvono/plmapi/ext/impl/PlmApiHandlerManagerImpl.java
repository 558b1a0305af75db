/*
 * Routes one child object of a request to the handler resolved for that child's entity and
 * operation. call builds a fresh request that carries the caller's header parameters and operation
 * name, along with a response ready to hold statuses. A null child yields that response with a
 * warning, and a failed lookup yields it with an error; otherwise the object goes into the request
 * data and the handler's own response is returned. Package registration and lookups both go
 * through the handler loader supplied by the connector.
 */
package com.jalvono.plmapi.ext.impl;

import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.ext.PlmApiExtensionException;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandler;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;
import com.jalvono.share.util.StringArray;

/**
 * Implementation of the <code>PlmHandlerManager</code>.
 */
public class PlmApiHandlerManagerImpl implements PlmApiHandlerManager {

    /**
     * Serves both package registration and handler lookup for this manager.
     */
    private PlmApiHandlerLoader mLoader;
    /**
     * These three fields are lazily filled Class objects; their names are used in status messages
     * and the loader's logger category.
     */
    private static Class handlerInterfaceClass = null;
    private static Class managerImplClass = null;
    private static Class plmExceptionClass = null;

    /**
     * @param connector  - connector for manager
     */
    public PlmApiHandlerManagerImpl(PlmConnector connector) {
        Class interfaceClass = handlerInterfaceClass;
        if (null == interfaceClass) {
            interfaceClass = new PlmApiHandler[0].getClass().getComponentType();
            handlerInterfaceClass = interfaceClass;
        }

        mLoader = new PlmApiHandlerLoader(interfaceClass.getName());
        // The connector's handler loader replaces the one created just above, so registrations and
        // lookups use the connector's loader.
        mLoader = connector.getHandlerLoader();

    }

    /**
     * @see PlmApiHandlerManager#register(String)
     */
    public void register(String pkg) {
        // Appends to the loader's search list; the first package holding a matching class wins, so
        // registration order matters.
        mLoader.register(pkg);
    }

    /**
     * @see PlmApiHandlerManager#register(StringArray)
     */
    public void register(StringArray pkgs) {
        mLoader.register(pkgs);
    }

    /**
     * @see PlmApiHandlerManager#call(com.jalvono.plmapi.ext.PlmContext, String, PlmHeader, PlmChild)
     */
    public PlmResponse call(PlmContext context, String operation, PlmHeader header, PlmChild child) {

        // The request creation will copy the given header into a new one and
        // will init the standard response.
        PlmRequest request = PlmFactory.createRequest();
        // The handler gets a new request whose header carries the caller's parameters and
        // operation name.
        request.getHeader().copyParameters(header);
        request.getHeader().setOperationName(header.getOperationName());

        // Created before any checks so that each failure path can attach a status and return
        // without calling a handler.
        PlmResponse response = PlmImplHelper.createResponse(request);

        // 	Locate the handler being used.
        PlmApiHandler handler = null;

        // A missing child is reported as a warning rather than an error, with the manager and
        // PlmException class names as status details.
        if (null == child) {
            String msg = new StringBuffer().append("No objects for operation: ").append(operation).toString();

            Class managerClass = managerImplClass;
            if (null == managerClass) {
                managerClass = new PlmApiHandlerManagerImpl[0].getClass().getComponentType();
                managerImplClass = managerClass;
            }
            String name = managerClass.getName();

            Class exceptionClass = plmExceptionClass;
            if (null == exceptionClass) {
                exceptionClass = new PlmException[0].getClass().getComponentType();
                plmExceptionClass = exceptionClass;
            }
            PlmStatusHelper.addWarnStatus(null, response, null, msg, name, exceptionClass.getName(), null, null);
            return response;
        }

        PlmEntity entity = child.getEntity();

        try {
            // A handler found under its specific name is cached by the loader, while a default
            // handler is instantiated again on each call.
            handler = mLoader.lookup(entity, operation);
        } catch (PlmApiExtensionException e) {
            String msg = new StringBuffer()
                    .append("Operation '").append(operation).append("' unknown for object type '")
                    .append(entity.getName()).append("'").toString();
            // The lookup exception is kept in the error status, and no handler is called.
            PlmStatusHelper.addErrorStatus(null, response, null, msg, null, null, null, e);
            return response;
        }

        // Set up the request object.
        if (child instanceof PlmRelation ) {
        	// For a relation, the handler receives the relation's parent object instead of the
        	// relation itself.
        	request.getData().addObject( ((PlmRelation)child).getParent() );
        } else {
        	// Any other child must be a PlmObject, or the cast throws ClassCastException.
        	request.getData().addObject((PlmObject)child);
        }
        

        // Execute the operation.
        return handler.call(context, operation, request);
    }
    
    /**
     * Runs a full lookup, so a hit may instantiate and cache the handler, and a default handler
     * also counts as found.
     */
    public boolean hasHandler(String operationName, PlmEntity entity) {
    	boolean retval = true;
        try {
            PlmApiHandler handler = null;
            handler = mLoader.lookup(entity, operationName);
            if (null == handler) {
            	retval = false;
            }
        } catch (PlmApiExtensionException e) {
        	retval = false;
        }
    	
    	
    	return retval;
    }	
}

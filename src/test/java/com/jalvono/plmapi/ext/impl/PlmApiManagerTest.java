/*
 * Checks that PlmApiCallableManagerImpl finds callables and handlers in a test package by class
 * name, falling back to the entity's class handler, then to a default callable, and failing when
 * none applies. A connector proxy supplies only the two loaders, and call wraps one object in a
 * request, so each answer's "called" header names the class that ran.
 */
package com.jalvono.plmapi.ext.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.PlmConnector;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class PlmApiManagerTest {

    private static final String PACKAGE = "com.jalvono.plmapi.ext.impl.testext";

    /** A connector that only hands out its extension loaders. */
    private static PlmConnector connector() {
        // The proxy answers getCallableLoader and getHandlerLoader with these loaders and returns
        // null for every other method.
        final PlmApiCallableLoader callables = new PlmApiCallableLoader("test");
        final PlmApiHandlerLoader handlers = new PlmApiHandlerLoader("test");
        return (PlmConnector) Proxy.newProxyInstance(PlmConnector.class.getClassLoader(),
            new Class[] {PlmConnector.class}, (proxy, method, args) ->
                "getCallableLoader".equals(method.getName()) ? callables
                    : "getHandlerLoader".equals(method.getName()) ? handlers : null);
    }

    private static PlmResponse call(PlmApiCallableManagerImpl manager, String operation, PlmObject object)
            throws Exception {
        PlmRequest request = PlmFactory.createRequest();
        request.getData().addObject(object);
        // The first argument to manager.call is null in every call here.
        return manager.call(null, operation, request);
    }

    @Test
    void callablesAndHandlersAreFoundByTheNamingRule() throws Exception {
        PlmApiCallableManagerImpl manager = new PlmApiCallableManagerImpl(connector());
        manager.registerCallables(PACKAGE);
        manager.registerHandlers(PACKAGE);

        PlmObject part = PlmFactory.createObject("part");
        PlmResponse response = call(manager, "get-next-autonumber", part);
        assertEquals("PartCreateHandler", response.getHeader().getParameterValue("called"));
        // The handler answers with the very object sent in the request.
        assertSame(part, response.getData().getObjects().get(0));

        // no CadModelCreateHandler: the handler of the entity's class "document"
        response = call(manager, "get-next-autonumber", PlmFactory.createObject("cad-model"));
        assertEquals("DocumentCreateHandler", response.getHeader().getParameterValue("called"));

        // An operation with no matching callable or handler falls back to DefaultCallable.
        response = call(manager, "get-nothing", part);
        assertEquals("DefaultCallable", response.getHeader().getParameterValue("called"));

        // For change no handler is found, and the answer is an error.
        response = call(manager, "get-next-autonumber", PlmFactory.createObject("change"));
        assertTrue(response.getStatus().isError());
    }
}

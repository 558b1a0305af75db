/*
 * Supplies the naming and type-check rules that the generic PlmApiLoader uses to resolve handlers,
 * which, unlike callables, are keyed by entity as well as operation. The specific name is built
 * from the entity's name and the operation. The fallback name is built from the entity's class
 * name and the operation, so entities with the same class name can fall back to one shared
 * handler. Each class found is checked against the PlmApiHandler interface before the loader
 * instantiates it.
 */
package com.jalvono.plmapi.ext.impl;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.ext.PlmApiExtensionException;
import com.jalvono.plmapi.ext.PlmApiExtensionHelper;
import com.jalvono.plmapi.ext.handler.PlmApiHandler;

/**
 * Implements a <code>PlmHandlerLoader</code>. This loader uses
 * <code>PlmApiExtensionHelper</code> in order to determine the relevant names
 * of impl classes.
 */
public class PlmApiHandlerLoader extends PlmApiLoader<PlmApiHandler> {

    /**
     * Filled on first use with the PlmApiHandler interface Class and then shared by all instances
     * of this loader.
     */
    private static Class handlerInterfaceClass = null;

    /**
     * Takes the <code>Logger</code> category from the subclass.
     *
     * @param loggerCategory the logger category
     */
    public PlmApiHandlerLoader(String loggerCategory) {
        super(loggerCategory);
    }

    /**
     * @see com.jalvono.plmapi.ext.impl.PlmApiLoader#checkClass(Class, String)
     */
    protected void checkClass(Class callableClass, String className) throws PlmApiExtensionException {
        Class interfaceClass = handlerInterfaceClass;
        if (null == interfaceClass) {
            // The component type of an empty PlmApiHandler array is the interface's own Class
            // object.
            interfaceClass = new PlmApiHandler[0].getClass().getComponentType();
            handlerInterfaceClass = interfaceClass;
        }

        // A class that does not implement PlmApiHandler stops the lookup, and the message names
        // both the interface and the class found.
        if (!interfaceClass.isAssignableFrom(callableClass)) {
            throw new PlmApiExtensionException(new StringBuffer()
                    .append("Not a  ").append(getClassName()).append(": ").append(className).toString());
        }
    }



    /**
     * @see com.jalvono.plmapi.ext.impl.PlmApiLoader#getExtensionName(PlmEntity, String)
     */
    protected String getExtensionName(PlmEntity entity, String operation) {
        // The entity is dereferenced here, so handler lookups need a non-null entity.
        return PlmApiExtensionHelper.getHandlerName(entity.getName(), operation);
    }

    /**
     * @see com.jalvono.plmapi.ext.impl.PlmApiLoader#getDefaultExtensionName(PlmEntity, String)
     */
    protected String getDefaultExtensionName(PlmEntity entity, String operation) {
        // Tried only when no registered package holds a class with the entity-specific name.
        return PlmApiExtensionHelper.getHandlerName(entity.getClassName(), operation);
    }

    /**
     * @see com.jalvono.plmapi.ext.impl.PlmApiLoader#getClassName()
     */
    protected String getClassName() {
        // Uses the same lazy cache as checkClass, so whichever method runs first fills it.
        Class interfaceClass = handlerInterfaceClass;
        if (null == interfaceClass) {
            interfaceClass = new PlmApiHandler[0].getClass().getComponentType();
            handlerInterfaceClass = interfaceClass;
        }
        return interfaceClass.getName();
    }
}

/*
 * Supplies the naming and type-check rules that the generic PlmApiLoader applies when it resolves
 * callables. The extension name comes from the operation alone, and a fixed fallback name is tried
 * when no registered package holds a class of that name. Each class the loader finds is checked
 * against the PlmApiCallable interface before it is instantiated.
 */
package com.jalvono.plmapi.ext.impl;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.ext.PlmApiExtensionException;
import com.jalvono.plmapi.ext.PlmApiExtensionHelper;
import com.jalvono.plmapi.ext.callable.PlmApiCallable;

/**
 * Implements a <code>PlmCallableLoader</code>. This loader uses
 * <code>PlmApiExtensionHelper</code> in order to determine the relevant names
 * of impl classes.
 *
 */
public class PlmApiCallableLoader extends PlmApiLoader<PlmApiCallable> {

    /**
     * The same fallback simple name serves every operation; because the loader does not cache
     * default instances, each fallback lookup creates a new one.
     */
    private static final String DEFAULT_CALLABLE_CLASS = "DefaultCallable";
    /**
     * Filled on first use with the PlmApiCallable interface Class and then shared by all instances
     * of this loader.
     */
    private static Class callableInterfaceClass = null;

    /**
     * Takes the <code>Logger</code> category from the subclass.
     *
     * @param loggerCategory the logger category
     */
    public PlmApiCallableLoader(String loggerCategory) {
        super(loggerCategory);
    }

    /**
     * @see com.jalvono.plmapi.ext.impl.PlmApiLoader#checkClass(Class, String)
     */
    protected void checkClass(Class callableClass, String className) throws PlmApiExtensionException {
        Class interfaceClass = callableInterfaceClass;
        if (null == interfaceClass) {
            // The component type of an empty PlmApiCallable array is the interface's own Class
            // object.
            interfaceClass = new PlmApiCallable[0].getClass().getComponentType();
            callableInterfaceClass = interfaceClass;
        }

        // isAssignableFrom also accepts classes that get the interface through a superclass; any
        // other class aborts the lookup with an exception naming it.
        if (!interfaceClass.isAssignableFrom(callableClass)) {
            throw new PlmApiExtensionException(new StringBuffer()
                    .append("Not a  ").append(getClassName()).append(": ").append(className).toString());
        }
    }

    /**
     * @see com.jalvono.plmapi.ext.impl.PlmApiLoader#getExtensionName(PlmEntity, String)
     */
    protected String getExtensionName(PlmEntity entity, String operation) {
        // The entity is ignored here, so callers may pass null.
        return PlmApiExtensionHelper.getCallableName(operation);
    }

    /**
     * @see com.jalvono.plmapi.ext.impl.PlmApiLoader#getDefaultExtensionName(PlmEntity, String)
     */
    protected String getDefaultExtensionName(PlmEntity entity, String operation) {
        return DEFAULT_CALLABLE_CLASS;
    }

    protected String getClassName() {
        Class interfaceClass = callableInterfaceClass;
        if (null == interfaceClass) {
            interfaceClass = new PlmApiCallable[0].getClass().getComponentType();
            callableInterfaceClass = interfaceClass;
        }
        return interfaceClass.getName();
    }

}

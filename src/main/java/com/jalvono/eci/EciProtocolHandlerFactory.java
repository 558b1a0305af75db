package com.jalvono.eci;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory class to create procotol handler instances for agile clients.
 * 
 */
public class EciProtocolHandlerFactory {

    /** Instance of the trace subsystem */
    private static Logger log= Trace.getLogger(EciProtocolHandlerFactory.class);

    private static EciProtocolHandlerFactory theInstance= null;

    /**
     * TCPIP and DDE are entered when the class loads, so registerHandler for either of them always
     * throws IllegalStateException.
     */
    private static Map<ConTypeEnum, Class<? extends EciProtocolHandler>> theHandlerClasses= new HashMap<ConTypeEnum,Class<? extends EciProtocolHandler>>();

    static {
        // register built-in handlers
        theHandlerClasses.put(ConTypeEnum.TCPIP, IpcClient.class);
        theHandlerClasses.put(ConTypeEnum.DDE, NativeClient.class);
    }

    protected EciProtocolHandlerFactory() {
    }

    /**
     * Returns global instance of ProtocolHandlerFactory.
     * 
     * @return global instance of ProtocolHandlerFactory
     */
    public static synchronized EciProtocolHandlerFactory getInstance() {
        // The synchronized method keeps concurrent first calls from creating two instances.
        if (theInstance == null) {
            theInstance= new EciProtocolHandlerFactory();
        }
        return theInstance;
    }

    /**
     * Adds a class that can be used to handle ECI connections with the given connection type if it
     * is not yet registered with this factory.
     * 
     * @param conType Connection type
     * @param handlerClass Class that can be used to handle the given connection type.
     * @throws IllegalArgumentException thrown if the connection type is null.
     * @throws IllegalStateException thrown if there is already a handler class registered for the
     *             given connection type.
     */
    public static void registerHandler(final ConTypeEnum conType, final Class<? extends EciProtocolHandler> handlerClass) throws IllegalArgumentException, IllegalStateException {
        if (null == conType) {
            throw new IllegalArgumentException("Connection type must not be null!");
        }
        // Locking the map makes lookup and put one step, so of two concurrent registrations for
        // the same type exactly one succeeds and the other throws.
        synchronized (theHandlerClasses) {
            final Class<? extends EciProtocolHandler> checkClass= theHandlerClasses.get(conType);
            if (null == checkClass) {
                theHandlerClasses.put(conType, handlerClass);
            }
            else {
                throw new IllegalStateException("Handler already registered for connection type:" + conType.toString());
            }
        }
    }

    /**
     * Creates a new protocol handler instance based on the given connection parameters.
     * 
     * The protocol handler instance created will be a subclass of EciProtocolHandler
     * 
     * @param params Connection parameters
     * @return New protocol handler instance
     * @throws ConnectionException Unable to connect
     */
    public EciProtocolHandler createHandler(EciConParams params) throws IOException, SecurityException {
        log.enter("createHandler", "params=" + params);

        ConTypeEnum conType= params.getConnType();
        EciProtocolHandler handler= null;
        handler= createHandlerInstance(conType, params);

        log.leave("createHandler", "handler=" + handler);
        return handler;
    }

    private EciProtocolHandler createHandlerInstance(ConTypeEnum conType, EciConParams params) throws ConnectionException {
        EciProtocolHandler instance= null;
        Class<? extends EciProtocolHandler> clazz= theHandlerClasses.get(conType);
        // Every handler class must have a public constructor taking exactly (EciConParams, int);
        // getConstructor finds no other, and a missing one ends in the Throwable catch below.
        Class<?> argTypes[]= { EciConParams.class,int.class };
        // The timeout is boxed here to match int.class; newInstance unwraps it back to a primitive
        // int.
        Object argValues[]= { params,new Integer(params.getConnTimeout()) };

        try {
            Constructor<? extends EciProtocolHandler> constr= clazz.getConstructor(argTypes);
            instance= constr.newInstance(argValues);
        }
        catch (InvocationTargetException e) {
            // A ConnectionException thrown by the handler's constructor is rethrown as is, so
            // callers see the original; anything else is wrapped with the constructor's exception
            // as cause.
            if ((e.getTargetException() instanceof ConnectionException)) {
                throw (ConnectionException) e.getTargetException();
            }
            else {
                throw new ConnectionException("Connection failed", e.getTargetException());
            }
        }
        // The following "catch" needs to stay in order to cover any
        // runtime exceptions that the call to newInstance() may throw
        // -> no new exceptions were declared by this method
        catch (Throwable e) {
            throw new ConnectionException("Unable to instantiate handler class " + clazz.getName(), e);
        }

        return instance;
    }

    /**
     * Returns the RCS id of this class.
     * 
     * @return java.lang.String
     */
    public String getRCSId() {
        return getClassRCSId();
    }

    /**
     * Returns the RCS id of this class.
     */
    public static String getClassRCSId() {
        return ("$Id: EciProtocolHandlerFactory.java,v 34.13 2007/06/26 12:52:14 devuser Exp $");
    }

}

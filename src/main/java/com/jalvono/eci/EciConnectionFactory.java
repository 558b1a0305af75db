package com.jalvono.eci;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.util.HashMap;

/**
* A factory for the EciConnection classes.
* This factory is used to allow alternative implementations for the ECI.
* The implementations are identified by an ECI connection parameter class,
* EciConParams or EciClientParams. An implementation is registered via
* the <code>registerImpl</code> method. When a connection is established
* using the <code>connect</code> method, the registered implementation
* for the corresponding context class is instantiated, the connection is
* established with the specified parameters, and the resulting connection
* is returned.
*/
public final class EciConnectionFactory {
  /**
   * Cached class objects, filled lazily by the static initializers below and reused there.
   */
  static Class eciClientParamsClass = null;
  static Class eciConClass = null;
  static Class eciConParamsClass = null;
  static Class defaultEciCallbackServerClass = null;
  static Class eciClientClass = null;
  static Class eciConnectionFactoryClass = null;

  /**
   * Set in the first static initializer, which must stay above the registration block:
   * registerImpl logs through this field while the class is still initializing.
   */
  static private Logger log;
  static {
    Class clazz = eciConnectionFactoryClass;
    if (clazz == null) {
      // The component type of an empty array of this class is the class itself, so this yields the
      // same object as the class literal.
      clazz = (new EciConnectionFactory[0]).getClass().getComponentType();
      eciConnectionFactoryClass = clazz;
    }
    log = Trace.getLogger(clazz);
  }
  /**
   * Both maps must be declared above the registration block, because static initializers run in
   * textual order and the block would otherwise find them null.
   */
  static private HashMap<Class<? extends EciConParams>, Class<? extends EciConnection>> theImplMap =
      new HashMap<Class<? extends EciConParams>, Class<? extends EciConnection>>();
  static private HashMap<Class<? extends EciConParams>, Class<? extends EciCallbackServer>> theCallbackServerImplMap =
      new HashMap<Class<? extends EciConParams>, Class<? extends EciCallbackServer>>();

  /**
  * Registers the default implementations of the ECI and the
  * default callback server provided by the package.
  */
  static {
    // The defaults are registered during class initialization, so EciConParams and EciClientParams
    // are occupied before any caller runs; registering another implementation for either throws
    // unless the default is deregistered first.
    Class paramClass = eciConParamsClass;
    if (paramClass == null) {
      paramClass = (new EciConParams[0]).getClass().getComponentType();
      eciConParamsClass = paramClass;
    }
    Class implClass = eciConClass;
    if (implClass == null) {
      implClass = (new EciCon[0]).getClass().getComponentType();
      eciConClass = implClass;
    }
    registerImpl(paramClass, implClass);
    paramClass = eciClientParamsClass;
    if (paramClass == null) {
      paramClass = (new EciClientParams[0]).getClass().getComponentType();
      eciClientParamsClass = paramClass;
    }
    implClass = eciClientClass;
    if (implClass == null) {
      implClass = (new EciClient[0]).getClass().getComponentType();
      eciClientClass = implClass;
    }
    registerImpl(paramClass, implClass);
    paramClass = eciConParamsClass;
    if (paramClass == null) {
      paramClass = (new EciConParams[0]).getClass().getComponentType();
      eciConParamsClass = paramClass;
    }
    implClass = defaultEciCallbackServerClass;
    if (implClass == null) {
      implClass = (new DefaultEciCallbackServer[0]).getClass().getComponentType();
      defaultEciCallbackServerClass = implClass;
    }
    registerCallbackServerImpl(paramClass, implClass);
  }

  /**
   * It is not possible to create objects from this class.
   */
  private EciConnectionFactory() {
  }

  /**
  * Creates and connects a connection object.
  * The aCon parameter is used to initialize the parameters.
  * It contains the required connection parameters and can indicate
  * that a callable is active, i.e. it is associated with this connection.
  * Not all connection implementations support this.
  * The result is returned if no exception occurred.
  * @param aCon The connection to access the parameters and initialize the
  *             returned connection.
  * @return The connected connection, ready to use.
  * @throws ConnectionException A problem occurred during the connection.
  */
  public static EciConnection connect(EciConnection aCon)
        throws ConnectionException {
    log.enter("connect", "aCon="+ aCon);
    // The implementation is chosen by the parameters of aCon, but the whole connection is handed
    // on so the new one can be initialized from it.
    EciConnection con = instantiateImpl(aCon.getParams());
    con.connect(aCon);
    log.leave("connect", "con="+ con);
    return con;
  }

  /**
  * Instantiates a connection implementation.
  * Selects the connection implementation corresponding to the generic
  * and actual types of params. If no implementation for the class
  * of params is found, an implementation for the closest class found
  * via the params' class inheritance tree is selected. Interfaces are
  * checked last.
  * @param params The connection parameter. The connection is established
  *               with these parameters.
  * @return The connected connection, ready to use.
  * @throws ConnectionException A problem occurred during the connection.
  */
  public static EciConnection connect(EciConParams params)
        throws ConnectionException {
    log.enter("connect", "params="+ params);
    EciConnection con = instantiateImpl(params);
    con.connect(params);
    log.leave("connect", "con="+ con);
    return con;
  }

  /**
  * Connects a client connection.
  * The result is returned if no exception occurred.
  * It is also possible to use the generic connect() method.
  * @param params The connection parameters to access the parameters and
  *               initialize the returned connection.
  * @return The connected client connection, ready to use.
  * @throws ConnectionException A problem occurred during the connection.
  */
  public static EciClient connect(EciClientParams params)
        throws ConnectionException {
    // The cast to EciConParams selects the generic overload instead of recursing into this one;
    // the result cast throws ClassCastException if the implementation registered for the params
    // class is not an EciClient.
    return (EciClient)connect((EciConParams)params);
  }

  /**
   * Instantiates a callback server based on the specification in the parameters.
   * Passes the parameters to the callback server.
   * The server is not started and does not wait for callables.
   * @param params The connection parameter. A callback server is selected
   *               and instantiated according to these parameters. They are also
   *               passed to the constructed server.
   * @return The callback server, ready to be started.
   * @throws IOException Problem errors, e.g., wrong port specified.
   */
  public static EciCallbackServer createCallbackServer(EciConParams params)
      throws IOException {
    EciCallbackServer srv = instantiateCallbackServerImpl(params);
    // No callable manager is given; the server receives null for it.
    srv.init(params, null);
    return srv;
  }

  /**
   * Instantiates a callback server based on the specification in the parameters.
   * Passes the parameters to the callback server.
   * The server is not started and does not wait for callables.
   * @param params The connection parameter. A callback server is selected
   *               and instantiated according to these parameters. They are also
   *               passed to the constructed server.
   * @param callManager The callable manager to use for the server.
   * @return The callback server, ready to be started.
   * @throws IOException Problem errors, e.g., wrong port specified.
   */
  public static EciCallbackServer createCallbackServer(EciConParams params,
      EciCallableManager callManager)
        throws IOException {
    EciCallbackServer srv = instantiateCallbackServerImpl(params);
    srv.init(params, callManager);
    return srv;
  }

  /**
   * Instantiates a callback server based on the specification in the parameters.
   * Passes the parameters to the callback server.
   * The server is not started and does not wait for callables.
   * @param con The connection to use for acquiring parameters.
   * @param callManager The callable manager to use for the server.
   * @return The callback server, ready to be started.
   * @throws IOException Problem errors, e.g., wrong port specified.
   */
  public static EciCallbackServer createCallbackServer(EciConnection con,
      EciCallableManager callManager)
      throws IOException {
    // The server is chosen by the parameters of con, while con itself is passed to init.
    EciCallbackServer srv = instantiateCallbackServerImpl(con.getParams());
    srv.init(con, callManager);
    return srv;
  }

  /**
   * Finds and instantiates the connection class registered for the params class, or for the
   * nearest registered superclass. For example, a params subclass without an own entry gets the
   * implementation of its closest registered ancestor. Null params fail with NullPointerException.
   */
  private static EciConnection instantiateImpl(EciConParams params)
        throws ConnectionException {
    EciConnection con = null;
    // The lock is held through lookup and instantiation, so a concurrent register or deregister
    // waits until the new object exists.
    synchronized(theImplMap) {
      Class implClass = null;
      // Walks from the concrete class up to Object; the first class with an entry wins.
      Class contextClass = params.getClass();
      do {
        implClass = theImplMap.get(contextClass);
        if (implClass == null) {
          contextClass = contextClass.getSuperclass();
        }
      } while (implClass == null && contextClass != null);
      if (implClass == null) {
        // Only the interfaces declared directly by the concrete class are checked, in declaration
        // order, and only after the superclass chain found nothing.
        Class contextIfClass[] = params.getClass().getInterfaces();
        for (int i = 0;
             implClass == null && i < contextIfClass.length;
             i++) {
          contextClass = contextIfClass[i];
          implClass = theImplMap.get(contextClass);
        }
      }
      if (implClass == null) {
        throw new ConnectionException(
            "No ECI implementation for context class "+ params.getClass());
      }
      try {
        // Requires an accessible no-argument constructor. Any failure, including errors thrown by
        // the constructor, is logged and rethrown wrapped as ConnectionException.
        con = (EciConnection)implClass.newInstance();
      } catch (Throwable t) {
        log.printStackTrace(t);
        throw new ConnectionException("Connection instantiation failed: ",
                                      t);
      }
    }
    return con;
  }

  /**
   * Same lookup order as instantiateImpl, applied to the callback server map.
   */
  private static EciCallbackServer instantiateCallbackServerImpl(EciConParams params)
      throws ConnectionException {
    EciCallbackServer srv = null;
    synchronized(theImplMap) {
      Class implClass = null;
      Class contextClass = params.getClass();
      do {
        implClass = theCallbackServerImplMap.get(contextClass);
        if (implClass == null) {
          contextClass = contextClass.getSuperclass();
        }
      } while (implClass == null && contextClass != null);
      if (implClass == null) {
        Class contextIfClass[] = params.getClass().getInterfaces();
        for (int i = 0;
             implClass == null && i < contextIfClass.length;
             i++) {
          contextClass = contextIfClass[i];
          implClass = theCallbackServerImplMap.get(contextClass);
        }
      }
      if (implClass == null) {
        throw new ConnectionException(
            "No CallbackServer implementation for context class "+ params.getClass());
      }
      try {
        srv = (EciCallbackServer)implClass.newInstance();
      } catch (Throwable t) {
        log.printStackTrace(t);
        throw new ConnectionException("CallbackServer instantiation failed: ",
                                      t);
      }
    }
    return srv;
  }

  /**
  * Registers an ECI implementation for the corresponding plug-in context.
  * For new implementations, at least the interface EciConnection should be
  * implemented. Implementations may extend existing ones and inherit the
  * functionality, or implement the EciConnection interface according to
  * the new required context.
  * A new implementation should reuse the existing contexts. Contexts should
  * only be generated if really a new interface must be implemented.
  * @param params The class of the parameters. These are used as context
  *               class.
  * @param impl The impementation to use for the context class.
  * @throws java.lang.IllegalStateException
  *         It is already registered for the specified context.
  */
  public static void registerImpl(Class<? extends EciConParams> params,
                           Class<? extends EciConnection> impl)
      throws IllegalStateException {
    // A null impl fails here with NullPointerException, before the map is touched.
    log.enter("registerImpl", "context="+ params +", impl="+ impl.getName());
    synchronized(theImplMap) {
      Class<? extends EciConnection> currentImpl = theImplMap.get(params);
      // A second registration for the same context keeps the existing entry and throws; deregister
      // first to replace it.
      if (currentImpl != null) {
        log.error("Implementation for context "+ params
            +" already registered as "+ currentImpl.getName());
        throw new IllegalStateException("Cannot register ECI implementation");
      } else {
        theImplMap.put(params, impl);
      }
    }
    theImplMap.put(params, impl);
    log.leave("registerImpl", "");
  }

  /**
  * Deregisters an ECI implementation from the corresponding plug-in context.
  * @param params The class of the parameters. These are used as context
  *               class.
  * @param impl The impementation to deregister from the context class.
  */
  public static void deregisterImpl(Class<? extends EciConParams> params,
                                    Class<? extends EciConnection> impl) {
    log.enter("deregisterImpl", "context="+ params +", impl="+ impl.getName());
    synchronized(theImplMap) {
      Class currentImpl = theImplMap.get(params);
      // Classes are matched by name, not identity, so a class of the same name loaded elsewhere
      // also matches.
      if (currentImpl != null && impl.getName().equals(currentImpl.getName())) {
        theImplMap.remove(params);
      } else {
        // A mismatch or missing entry is only logged; the map stays unchanged and no exception is
        // thrown.
        log.warn("Implementation "+ impl.getName()
            +" is not registered for context "+ params);
      }
    }
    log.leave("deregisterImpl", "");
  }
  /**
   * Registers an CallbackServer implementation for the corresponding plug-in context.
   * For new implementations, at least the interface EciConnection should be
   * implemented. Implementations may extend existing ones and inherit the
   * functionality, or implement the EciConnection interface according to
   * the new required context.
   * A new implementation should reuse the existing contexts. Contexts should
   * only be generated if really a new interface must be implemented.
   * @param params The class of the parameters. These are used as context
   *               class.
   * @param impl The impementation to use for the context class.
   * @throws java.lang.IllegalStateException
   *         It is already registered for the specified context.
   */
  public static void registerCallbackServerImpl(Class<? extends EciConParams> params,
      Class<? extends EciCallbackServer> impl)
      throws IllegalStateException {
    // A null impl fails here with NullPointerException, before the map is touched.
    log.enter("registerCallbackServerImpl", "context="+ params +", impl="+ impl.getName());
    synchronized(theCallbackServerImplMap) {
      Class<? extends EciCallbackServer> currentImpl = theCallbackServerImplMap.get(params);
      // As with registerImpl, an existing entry is kept and the call throws.
      if (currentImpl != null) {
        log.error("Implementation for context "+ params
            +" already registered as "+ currentImpl.getName());
        throw new IllegalStateException("Cannot register ECI implementation");
      } else {
        theCallbackServerImplMap.put(params, impl);
      }
    }
    theCallbackServerImplMap.put(params, impl);
    log.leave("registerCallbackServerImpl", "");
  }

  /**
   * Deregisters an CallbackServer implementation from the corresponding plug-in context.
   * @param params The class of the parameters. These are used as context
   *               class.
   * @param impl The impementation to deregister from the context class.
   */
  public static void deregisterCallbackServerImpl(Class<? extends EciConParams> params,
                                    Class<? extends EciCallbackServer> impl) {
    log.enter("deregisterCallbackServerImpl", "context="+ params +", impl="+ impl.getName());
    synchronized(theCallbackServerImplMap) {
      Class<? extends EciCallbackServer> currentImpl = theCallbackServerImplMap.get(params);
      // Matched by class name, as in deregisterImpl; a mismatch only logs a warning.
      if (currentImpl != null && impl.getName().equals(currentImpl.getName())) {
        theCallbackServerImplMap.remove(params);
      } else {
        log.warn("Implementation "+ impl.getName()
            +" is not registered for context "+ params);
      }
    }
    log.leave("deregisterCallbackServerImpl", "");
  }

  public static String getClassRCSId() {
    return "$Id: EciConnectionFactory.java,v 34.6 2007/07/10 17:56:19 user1 Exp $";
  }

}

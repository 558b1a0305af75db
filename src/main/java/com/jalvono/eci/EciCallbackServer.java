package com.jalvono.eci;

import java.io.IOException;

/**
 * A server for the calls an ECI server makes back into the client.
 * <p>
 * It opens a second connection to the server and hands it over with
 * <code>eci_set_con_mode client</code>; from then on it receives the
 * server's calls on that connection and runs the {@link EciCallable}s
 * registered with its {@link EciCallableManager}.
 *
 * @see EciConnectionFactory#createCallbackServer(EciConnection,EciCallableManager)
 * @see DefaultEciCallbackServer
 */
public interface EciCallbackServer extends EciServerConnection, Runnable {

  /**
   * Opens the callback connection with the given parameters.
   *
   * @param params       the connection parameters.
   * @param callManager  the callables to run; null for a new, empty manager.
   */
  void init(EciConParams params, EciCallableManager callManager)
    throws ConnectionException, IOException;

  /**
   * Opens the callback connection with the parameters of a connection.
   *
   * @param con          the connection to take the parameters from.
   * @param callManager  the callables to run; null for a new, empty manager.
   */
  void init(EciConnection con, EciCallableManager callManager)
    throws ConnectionException, IOException;

  /** Returns the manager of the callables. */
  EciCallableManager getCallableManager();

  /** Sets the context object passed to the callables. */
  void setContext(Object context);

  /** Starts receiving calls in a thread of its own. */
  void start();

  /** Stops receiving calls. */
  void interrupt();

  /** Returns true while calls are received. */
  boolean isAlive();
}

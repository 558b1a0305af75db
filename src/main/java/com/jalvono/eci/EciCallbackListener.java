package com.jalvono.eci;

/**
 * Listener that is told when a client turns its connection into a callback
 * connection with <code>eci_set_con_mode client</code>.
 *
 * @see IpcServerRunnable#setCallbackListener
 * @see EciServer#setCallbackListener
 */
public interface EciCallbackListener {

  /**
   * The client has handed over its connection: from now on the server calls
   * the client's functions through <code>con</code>.
   *
   * @param con  the connection to call the client with.
   */
  void callbackActivated(EciConnection con);
}

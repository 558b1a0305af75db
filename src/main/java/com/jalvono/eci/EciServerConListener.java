package com.jalvono.eci;

import java.util.EventListener;

/**
 * Listener for the calls and the state of an {@link EciServerConnection}.
 *
 * @see EciServerConAdapter
 */
public interface EciServerConListener extends EventListener {

  /** A function is about to be called on the connection. */
  void beginCall(EciServerConnection con, String function, EciPar par);

  /** A function call returned the given result. */
  void endCall(EciServerConnection con, String function, EciPar result);

  /** A function call failed with the given exception. */
  void endCall(EciServerConnection con, String function, Exception exception);

  /**
   * The connection is about to be closed.
   *
   * @exception ConnectionException  to veto the closing.
   */
  void closing(EciServerConnection con) throws ConnectionException;

  /** The connection has been closed. */
  void closed(EciServerConnection con);

  /** The connection has been reestablished after it was lost. */
  void reconnected(EciServerConnection con) throws ConnectionException;

  /** The connection <code>clone</code> has been opened as a copy of <code>src</code>. */
  void cloned(EciServerConnection src, EciServerConnection clone);
}

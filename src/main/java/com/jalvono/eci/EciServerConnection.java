package com.jalvono.eci;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A connection on which ECI functions are called: a server-side connection
 * to a client ({@link IpcServerRunnable}) or a client connection to a
 * server ({@link EciConnection}).
 */
public interface EciServerConnection {

  /**
   * Calls an ECI function on the other side of the connection.
   *
   * @param function  the function name.
   * @param par       the parameter for the function.
   *
   * @return the result of the function.
   *
   * @exception CallException  if the function failed.
   */
  EciPar call(String function, EciPar par) throws CallException;

  /** Returns the ID of this connection. */
  String getConnectionId();

  /** Returns the host on the other side of the connection. */
  String getRemoteHost();

  /** Returns the ID of the other side of the connection. */
  String getRemoteId();

  /** Returns true as long as the connection is open. */
  boolean isConnected();

  /** Returns true if a user has been authenticated on this connection. */
  boolean isAuthenticated();

  /** Sets whether a user has been authenticated on this connection. */
  void setAuthenticated(boolean authenticated);

  /** Returns the context object associated with this connection. */
  Object getContext();

  /** Returns the encoding used for the parameters. */
  String getEncoding();

  /**
   * Sets the encoding used for the parameters.
   *
   * @exception UnsupportedEncodingException  if the encoding is not supported.
   */
  void setEncoding(String encoding) throws UnsupportedEncodingException;

  /** Adds a listener for the calls and the state of this connection. */
  void addListener(EciServerConListener listener);

  /** Removes a listener added by {@link #addListener}. */
  void removeListener(EciServerConListener listener);

  /**
   * Closes the connection.
   *
   * @exception IOException  if the connection could not be closed.
   */
  void close() throws IOException;
}

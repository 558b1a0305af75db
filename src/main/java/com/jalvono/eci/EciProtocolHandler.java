package com.jalvono.eci;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The transport of an {@link EciCon}: sends function calls to the server
 * and returns its answers.
 * <p>
 * Implementations are registered per {@link ConTypeEnum} with
 * {@link EciProtocolHandlerFactory} and need a public constructor
 * <code>(EciConParams params, int timeout)</code>.
 *
 * @see IpcClient
 * @see NativeClient
 */
public interface EciProtocolHandler {

  /** Returns the connection type of this handler. */
  ConTypeEnum getConnType();

  /** Returns the protocol parameters negotiated with the server. */
  IpcConParams getProtocolParameters();

  /** Returns true if the handler may be used from any thread. */
  boolean isThreadSafe();

  /**
   * Passes a window command to the server.
   *
   * @return the result of the command; -1 if not supported.
   */
  int eciWin(String command);

  /** Returns the encoding used for the parameters. */
  String getEncoding();

  /**
   * Sets the encoding used for the parameters.
   *
   * @exception UnsupportedEncodingException  if the encoding is not supported.
   */
  void setEncoding(String encoding) throws UnsupportedEncodingException;

  /** Sets the timeout for a call in milliseconds; 0 waits forever. */
  void setTimeout(int timeout);

  /**
   * Calls a function without parameters.
   *
   * @exception IOException  if the connection failed.
   * @exception IllegalStateException  if the handler is disabled.
   */
  EciPacket call(String function) throws IOException, IllegalStateException;

  /**
   * Calls a function and returns the answer of the server.
   *
   * @exception IOException  if the connection failed.
   * @exception IllegalStateException  if the handler is disabled.
   */
  EciPacket call(String function, EciPar par) throws IOException, IllegalStateException;

  /**
   * Closes the connection to the server.
   *
   * @exception IOException  if the connection failed.
   * @exception IllegalStateException  if the handler is disabled.
   */
  void close() throws IOException, IllegalStateException;
}

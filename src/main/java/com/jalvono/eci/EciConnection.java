package com.jalvono.eci;

import com.jalvono.share.util.StringList;

/**
 * A client connection to an ECI server.
 * <p>
 * {@link EciConnectionFactory} creates the implementation that fits the
 * connection parameters: {@link EciCon} for a direct connection,
 * {@link EciClient} for a connection through the daemon.
 */
public interface EciConnection extends EciServerConnection {

  /**
   * Connects to a server; can be called once for a new instance.
   *
   * @exception ConnectionException  if the connection cannot be established.
   */
  void connect(EciConParams params) throws ConnectionException;

  /**
   * Connects to the server of another, open connection; can be called once
   * for a new instance.
   *
   * @exception ConnectionException  if the connection cannot be established.
   */
  void connect(EciConnection source) throws ConnectionException;

  /** Returns a copy of the connection parameters. */
  EciConParams getParams();

  /** Returns the call timeout in milliseconds. */
  int getTimeout();

  /** Tests the connection. */
  void check() throws ConnectionException;

  /** Calls a function without parameters. */
  EciPar call(String function) throws CallException, InterruptedCallException, ConnectionException;

  /** Calls a function with a single parameter. */
  EciPar call(String function, String arg)
    throws CallException, InterruptedCallException, ConnectionException;

  /** Calls a function with the parameters of a buffer. */
  EciPar call(String function, EciParBuffer par)
    throws CallException, InterruptedCallException, ConnectionException;

  /** Reads the user information of the session from the server. */
  void getUserInfo() throws CallException;

  /** Returns a server message. */
  String getMessage(String name) throws ConnectionException;

  /** Returns a server message with each %s replaced by the argument. */
  String getMessage(String name, String arg) throws ConnectionException;

  /** Returns a server message with the %s replaced by the arguments. */
  String getMessage(String name, StringList args) throws ConnectionException;

  /** Returns the server message for an ECI error number. */
  String getMessage(int errorNumber);

  /** Clears the message cache. */
  void clearMessageCache();

  /** Clears the defaults cache. */
  void clearDefaultsCache();

  /** Returns the value of a server default, or <code>ret</code> if it cannot be read. */
  String getDefaultAsString(String name, String ret, boolean cache);

  /** Returns the language of the session. */
  String getLanguage();

  /** Returns the language of the user data. */
  String getUserLanguage();

  /** Returns the system language. */
  String getSystemLanguage();

  /** Returns the date format of the user language. */
  String getDateFormat();

  /** Returns true if the columns of the language are encoded. */
  boolean isEncodedLanguage(String language) throws IllegalArgumentException;

  /** Decodes the values of multi-lingual columns. */
  StringList decodeValues(StringList names, StringList values);

  /** Returns a parameter of the server configuration. */
  String getConfigParam(String name) throws ConnectionException;

  /** Reads the values of the first entity that matches. */
  StringList readEntityData(String entity, String[] names, String[] values, String[] returnNames)
    throws ConnectionException, CallException;

  /** Reads the values of all entities that match. */
  EciResultSet readEntity(String entity, String[] names, String[] values, String[] returnNames)
    throws ConnectionException, CallException;
}

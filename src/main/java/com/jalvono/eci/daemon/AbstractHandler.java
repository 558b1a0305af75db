package com.jalvono.eci.daemon;

import com.jalvono.share.callable.Callable;
import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableTypeEnum;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Base for daemon requests called through Callable. Subclasses implement only handleRequest and
 * return the four-entry result from buildResult.
 */
abstract class AbstractHandler implements Callable<StringList> {

  /**
   * Required by com.jalvono.share.callable.Callable
   *
   * @return The name of this callable.
   */
  public String getName() {
    return "AbstractHandler";
  }

  /**
   * Required by com.jalvono.share.callable.Callable
   *
   * @return The type of the callable.
   */
  public CallableTypeEnum getType() {
    return CallableTypeEnum.ANY;
  }

  /**
   * Required by com.jalvono.share.callable.Callable
   *
   * @return Whether the callable needs a GUI or not.
   */
  public boolean needsGui() {
    return false;
  }

  /**
   * Required by com.jalvono.share.callable.Callable
   *
   * @return Whether the callable should run asynchronously or not.
   */
  public boolean isAsynchronous() {
    return false;
  }

  /**
   * Required by com.jalvono.share.callable.Callable
   *
   * @param context The EciDaemon handling the request.
   * @param name The name of the call.
   * @param args The request parameters as a HashMap.
   * @return The result of handleRequest.
   * @throws CallableException When operation failed.
   */
  public final StringList call(Object context, String name, Object args) throws CallableException {
    // The casts are the contract: context must be the EciDaemon and args a HashMap of request
    // parameters. Anything else fails here with ClassCastException.
    return handleRequest((EciDaemon) context, (HashMap<String, String>) args);
  }

  /**
   * Required by com.jalvono.share.callable.Callable
   *
   * Not supported; always throws an UnsupportedOperationException.
   */
  public java.util.concurrent.Callable<StringList> convert(Object context, String method,
      Object arg) {
    throw new UnsupportedOperationException("Conversion to java.util.concurrent.Callable not supported");
  }

  public abstract StringList handleRequest(EciDaemon daemon, HashMap<String, String> params);

  /**
   * Returns the textual result: port, session ID, error code and message.
   * A message containing a newline is URL-encoded.
   *
   * @param sessionID the obtained session ID or 0
   * @return the textual result
   */
  static StringList buildResult(int port, String sessionID, int err, String message) {
    // Fixed order: port, session ID, error code, message. Callers read the fields by position.
    StringList result = new StringArray(4);
    result.add(String.valueOf(port));
    result.add(sessionID);
    result.add(String.valueOf(err));
    // 10 is '\n'. Encoding keeps such a message on one line, e.g. "a\nb" becomes "a%0Ab". Messages
    // without a newline pass unchanged. message must not be null.
    if (message.indexOf(10) != -1) {
      message = URLEncoder.encode(message);
    }
    result.add(message);
    return result;
  }

  /**
   * Returns the textual result in case of an error, with port and session ID 0
   *
   * @return the textual result in case of an error
   */
  static StringList buildErrorResult(int err, String s) {
    // Port 0 and session ID "0" mark that no server was assigned.
    return buildResult(0, "0", err, s);
  }

  /**
   * Uses error code 1 when the caller gives none.
   */
  static StringList buildErrorResult(String s) {
    return buildResult(0, "0", 1, s);
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: AbstractHandler.java,v 34.8 2007/03/05 16:25:13 devuser Exp $";
  }

  protected void fatalMsg(String msg) {
    Trace.fatalMsg(this, msg);
  }

  protected void errMsg(String msg) {
    Trace.errMsg(this, msg);
  }

  protected void warnMsg(String msg) {
    Trace.warnMsg(this, msg);
  }

  protected void infoMsg(String msg) {
    Trace.infoMsg(this, msg);
  }

  protected void trcMsg(String msg) {
    Trace.trcMsg(this, msg);
  }

  protected void dbgMsg(String msg) {
    Trace.dbgMsg(this, msg);
  }

  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }

  protected void leave(String method, String msg) {
    Trace.leave(this, method, msg);
  }

  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }

  protected boolean isTraced() {
    return Trace.isTraced(this);
  }

  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }
}

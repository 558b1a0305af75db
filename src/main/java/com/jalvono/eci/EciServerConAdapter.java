/*
 * Every listener method here has an empty body, so a subclass that overrides one event still
 * compiles against the full interface, and getRCSId hands back the same identifier as the static
 * getClassRCSId.
 */
package com.jalvono.eci;

/**
 * An {@link EciServerConListener} that ignores every event; subclasses
 * override the events they need.
 */
public class EciServerConAdapter implements EciServerConListener {

  public void beginCall(EciServerConnection con, String function, EciPar par) {
  }

  public void endCall(EciServerConnection con, String function, EciPar result) {
  }

  /**
   * Failed calls arrive at this overload, not the result one, so a subclass tracking calls must
   * override both.
   */
  public void endCall(EciServerConnection con, String function, Exception exception) {
  }

  /**
   * Since nothing is thrown here, an adapter never vetoes a close.
   */
  public void closing(EciServerConnection con) throws ConnectionException {
  }

  public void closed(EciServerConnection con) {
  }

  public void reconnected(EciServerConnection con) throws ConnectionException {
  }

  public void cloned(EciServerConnection src, EciServerConnection clone) {
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id$";
  }
}

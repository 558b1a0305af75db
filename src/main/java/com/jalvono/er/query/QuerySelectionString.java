package com.jalvono.er.query;

import com.jalvono.er.QuerySelection;
import com.jalvono.share.trace.Trace;

/**
 * Selection given as one raw statement string. The statement is stored as given and is not
 * checked.
 */
public class QuerySelectionString
    implements QuerySelection {

  private String theStatement;

  public QuerySelectionString(String stmt) {
    theStatement = stmt;
  }

  public boolean isEmpty() {
    // Only a null statement counts as empty. Any non-null statement is treated as a selection.
    return theStatement == null;
  }

  /**
   * @deprecated use {@link #getStatement()}
   */
  public @Deprecated String getSTMT() {
    // Deprecated alias that returns the same statement as getStatement().
    return theStatement;
  }

  public String getStatement() {
    return theStatement;
  }

  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: QuerySelectionString.java,v 34.4 2007/02/20 14:16:22 jdoe Exp $";
  }

  // **************************************************************************

  // Trace messages utilities
  /**
   * Display fatal error message.
   * @param msg message to display
   */
  protected void fatalMsg(String msg) {
    Trace.fatalMsg(this, msg);
  }
  /**
   * Display error message.
   * @param msg message to display
   */
  protected void errMsg(String msg) {
    Trace.errMsg(this, msg);
  }
  /**
   * Display warning message.
   * @param msg message to display
   */
  protected void warnMsg(String msg) {
    Trace.warnMsg(this, msg);
  }
  /**
   * Display info message.
   * @param msg message to display
   */
  protected void infoMsg(String msg) {
    Trace.infoMsg(this, msg);
  }
  /**
   * Display trace message.
   * @param msg message to display
   */
  protected void trcMsg(String msg) {
    Trace.trcMsg(this, msg);
  }
  /**
   * Display debug message.
   * @param msg message to display
   */
  protected void dbgMsg(String msg) {
    Trace.dbgMsg(this, msg);
  }
  /**
   * Display enter method message and increase indentation.
   * @param method method name to enter
   * @param params method params
   */
  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }
  /**
   * Display leave method message and decrease indentation.
   * @param method method name to leave
   * @param msg message to display
   */
  protected void leave(String method, String msg) {
    Trace.leave(this, method, msg);
  }
  /**
   * Display leave method message and decrease indentation.
   * @param method method name to leave
   * @param e exception thrown
   */
  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }
  /**
   * Test if classr is traced
   *
   * @return true if class is traced
   */
  protected boolean isTraced() {
    return Trace.isTraced(this);
  }
  /**
   * Test if classr is debugged
   *
   * @return true if class is debugged
   */
  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }

}

package com.jalvono.er.query;

import com.jalvono.er.QueryException;
import com.jalvono.er.QuerySelection;
import com.jalvono.share.trace.Trace;

/**
 * Turns any QuerySelection into a DefaultQuerySelection, or rejects it with a QueryException.
 */
public class QuerySelectionConverter {

  /**
   * Convert a QuerySelection object into a DefaultQuerySelection one.
   *
   * @param aSelection selection to convert
   * @return converted selection
   * @throws QueryException if the selection can not be converted
   */
  public static DefaultQuerySelection convertToDefault(
      QuerySelection aSelection)
      throws QueryException {
    
    // A null selection gives an empty one, a default one is returned as is.
    if (aSelection == null) {
      // The new selection has null lists, so its getNames() returns null.
      return new DefaultQuerySelection();
    }
    else if (aSelection instanceof DefaultQuerySelection) {
      // The same instance is returned, not a copy.
      return (DefaultQuerySelection) aSelection;
    }
    else if (aSelection instanceof QuerySelectionString) {
      // Statement selections always fail conversion.
      throw new QueryException("Not yet implemented");
    }

    // Any other selection type is rejected. The message names its class.
    throw new QueryException("Unknown class " + aSelection.getClass());
  }

  // **************************************************************************
  
  // Trace messages utilities
  /**
   * Display error message.
   *
   * @param sMsg message to display
   */
  protected static void errMsg(String sMsg) {
    Trace.errMsg(QuerySelectionConverter.class, sMsg);
  }
  /**
   * Display debug message.
   *
   * @param sMsg message to display
   */
  protected static void dbgMsg(String sMsg) {
    Trace.dbgMsg(QuerySelectionConverter.class, sMsg);
  }
  /**
   * Display trace message.
   *
   * @param sMsg message to display
   */
  protected static void trcMsg(String sMsg) {
    Trace.trcMsg(QuerySelectionConverter.class, sMsg);
  }
  /**
   * Display enter method message and increase indentation.
   *
   * @param sMethod method name to enter
   * @param sParams method params
   */
  protected static void enter(String sMethod, String sParams) {
    Trace.enter(QuerySelectionConverter.class, sMethod, sParams);
  }
  /**
   * Display leave method message and decrease indentation.
   *
   * @param sMethod method name to leave
   * @param sMsg message to display
   */
  protected static void leave(String sMethod, String sMsg) {
    Trace.leave(QuerySelectionConverter.class, sMethod, sMsg);
  }
  /**
   * Display leave method message and decrease indentation.
   *
   * @param sMethod method name to leave
   * @param e exception thrown
   */
  protected static void leave(String sMethod, Exception e) {
    Trace.leave(QuerySelectionConverter.class, sMethod, e);
  }

  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: QuerySelectionConverter.java,v 34.8 2007/02/20 14:16:22 jdoe Exp $";
  }
}

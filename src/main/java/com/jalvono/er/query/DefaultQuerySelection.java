package com.jalvono.er.query;

import com.jalvono.er.QueryException;
import com.jalvono.er.QuerySelection;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

/**
 * An "and" of conditions held as three parallel lists: index i of the names, operators and values
 * gives one condition. All three are null when the selection was built empty.
 */
public class DefaultQuerySelection
    implements QuerySelection {

  private StringList theNames;
  private StringList theValues;
  private OperatorList theOperators;

  /**
   * Create an empty query selection.
   */
  public DefaultQuerySelection() {
  }

  /**
   * Create a simple query selection with one name, can not be null, 
   * one equal for operator and one value, can not be null.
   */
  public DefaultQuerySelection(String name, String value)
      throws IllegalArgumentException {
    this(name, Operator.EQ, value);
  }

  /**
   * Create a simple query selection with one name, can not be null, 
   * one operator, can not be null, and one value, can not be null.
   */
  public DefaultQuerySelection(String name, Operator op, String value)
      throws IllegalArgumentException {
    // All three null gives an empty selection with no lists. An operator-only null is the same.
    // Any other null argument is rejected.
    if ((name == null) || (value == null) || (op == null)) {
      if ((name != null) || (value != null)) {
        throw new IllegalArgumentException("Illegal arguments");
      }
    }
    else {
      // Each list holds exactly one entry, so size() is 1.
      theNames = new StringArray(name);
      theValues = new StringArray(value);
      theOperators = new OperatorList(op);
    }
  }

  /**
   * Create a default query selection as an "and" for all attributes defined in
   * name list and values in values list. Name and value lists have can not
   * be null and have the same size. If all lists are empty then the query
   * selection is empty (no selection).
   * The Equal (==) operator is applied to each name-value pair.
   */
  public DefaultQuerySelection(StringList names, StringList values)
      throws IllegalArgumentException {
    if (names.size() != values.size()) {
      throw new IllegalArgumentException("Lists must have same size");
    }
    // The caller's lists are cloned, so the caller can go on using them. Names and values must be
    // non-null here, since size() is called on both.
    theNames = (StringList) names.clone();
    theValues = (StringList) values.clone();
    // One EQ per pair keeps the operator list the same length as the other two.
    theOperators = new OperatorList(Operator.EQ, values.size());
  }

  /**
   * Create a defalut query selection as an "and" for all attributes defined in
   * name list and values in values list. Name and value iterators have can not
   * be null and have the same size. If all lists are empty then the query
   * selection is empty (no selection).
   * The Equal (==) operator is applied to each name-value pair.
   */
  public DefaultQuerySelection(StringIterator nameIt,
                               StringIterator valueIt)
      throws IllegalArgumentException {
    // Both iterators are read to the end first. The same-size check then applies to the resulting
    // arrays.
    this(new StringArray(nameIt), new StringArray(valueIt));
  }

  /**
   * Create a defalut query selection as an "and" for all attributes defined in
   * name list and values in values list. Name, operator and value lists can not
   * be null and have the same size. If all lists are empty then the query
   * selection is empty (no selection).
   */
  public DefaultQuerySelection(StringList names, OperatorList ops,
                               StringList values)
      throws IllegalArgumentException {
    if (names == null || ops == null || values == null) {
      throw new IllegalArgumentException("One of the argument is null");
    }
    // All three lengths must match. For example, 2 names, 2 operators and 3 values is rejected.
    if (names.size() != ops.size() || names.size() != values.size()) {
      throw new IllegalArgumentException("Lists must have same size");
    }
    theNames = (StringList) names.clone();
    theValues = (StringList) values.clone();
    theOperators = (OperatorList) ops.clone();
  }

  public int size() {
    // A selection built empty has null lists and counts as size 0.
    return (theNames == null ? 0 : theNames.size());
  }

  /**
   * Convert a query selection to a default query selection.
   * @param aSelection query selection
   * @return default selection
   */
  public static DefaultQuerySelection convert(QuerySelection aSelection)
      throws QueryException {
    return QuerySelectionConverter.convertToDefault(aSelection);
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public StringList getNames() {
    // Returns a clone, so callers cannot change this selection through it. Returns null for a
    // selection built empty.
    return theNames == null ? null : (StringList) theNames.clone();
  }

  public StringList getValues() {
    return theValues == null ? null : (StringList) theValues.clone();
  }

  public OperatorList getOperators() {
    return theOperators == null ? null : (OperatorList) theOperators.clone();
  }

  /**
   * The setters store the reference as given. They neither copy nor check that the three lists
   * keep the same length.
   */
  protected void setNames(StringList names) {
    theNames = names;
  }

  protected void setValues(StringList values) {
    theValues = values;
  }

  protected void setOperators(OperatorList operators) {
    theOperators = operators;
  }

  public String toString() {
    StringBuffer output = new StringBuffer("DefaultQuerySelection [");
    if (getNames() != null) {
      // Values and operators are walked in step with names. This assumes the three lists are the
      // same length and that all are set whenever names is.
      StringIterator names = getNames().stringIterator();
      StringIterator values = getValues().stringIterator();
      OperatorIterator ops = getOperators().operators();
      while (names.hasNext()) {
        output.append("name='").append(names.next()).append("' operator='");
        output.append(ops.next().getDescription()).append("' value='");
        output.append(values.next()).append("' , ");
      }
    }
    output.append(" ]");
    return output.toString();
  }

  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: DefaultQuerySelection.java,v 34.6 2007/02/20 14:16:22 jdoe Exp $";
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

package com.jalvono.er.query;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of operators.
 */
@SuppressWarnings("serial")
public class OperatorList
    extends ArrayList<Operator> {

  /**
   * Iterate over a list of operators.
   */
  protected class OperatorItr
      implements OperatorIterator {

    private Iterator<Operator> it;

    public OperatorItr() {
      // Uses the enclosing list's own iterator, so remove() removes the entry from this list.
      it = iterator();
    }

    public boolean hasNext() {
      return it.hasNext();
    }

    public Operator next() {
      return it.next();
    }

    public void remove() {
      it.remove();
    }

    public Operator nextOperator() {
      return it.next();
    }
  }

  public OperatorList() {
  }

  public OperatorList(Operator op) {
    this(op, 1);
  }

  /**
   * Create an operator list with a single operator iterated n times.
   *
   * @param op operator to use
   * @param n number of operator
   */
  public OperatorList(Operator op, int n) {
    // An n of zero or less gives an empty list.
    for (int i = 0; i < n; i++) {
      add(op);
    }
  }

  /**
   * Create an operator list from an arrray of operators.
   *
   * @param ops array of operators
   */
  public OperatorList(Operator[] ops) {
    // The array must be non-null. Null elements are added as they are.
    for (int i = 0; i < ops.length; i++) {
      add(ops[i]);
    }
  }

  /**
   * Get list of operators.
   *
   * @return list of operators
   */
  public OperatorIterator operators() {
    return new OperatorItr();
  }

  /**
   * Get operator at position <code>index</code>.
   *
   * @param index position in the list
   * @return operator at <code>index</code> position
   */
  public Operator getOperator(int index) {
    // Throws IndexOutOfBoundsException when index is outside 0 to size()-1.
    return get(index);
  }
  
  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: OperatorList.java,v 34.5 2007/02/20 14:16:22 jdoe Exp $";
  }
}

package com.jalvono.er.query;

import java.util.Iterator;

/**
 * This class is an specialisation for iteration on <code>Operator</code>
 */
public interface OperatorIterator
    extends Iterator<Operator> {
  /**
   * Typed form of next(). Calling either one advances the iteration.
   */
  public Operator nextOperator();
}

package com.jalvono.er.query;

import com.jalvono.share.enums.StringEnum;

/**
 * Each constant carries a key value, a display description and a unary flag. Only ISEMPTY and
 * ISNOTEMPTY are unary.
 */
public enum Operator
    implements StringEnum {
  /**
   * Constant for the Equal operator.
   */
  EQ("Operator.Equal", "=="),
  /**
   * Constant for the Not Equal operator.
   */
  NEQ("Operator.NotEqual", "<>"),

  /**
   * Constant for the Begins With operator.
   */
  BEGINSWITH("Operator.BeginsWith", "begins with"),
  /**
   * Constant for the Ends With operator.
   */
  ENDSWITH("Operator.EndsWith", "ends with"),
  /**
   * Constant for the Contains operator.
   */
  CONTAINS("Operator.Contains", "contains"),
  /**
   * Constant for the Does Not Contain operator.
   */
  DOESNOTCONTAIN("Operator.DoesNotContain", "does not contain"),
  /**
   * Constant for the Is Empty operator.
   */
  ISEMPTY("Operator.IsEmpty", "is empty", true),
  /**
   * Constant for the Is Not Empty operator.
   */
  ISNOTEMPTY("Operator.IsNotEmpty", "is not empty", true),

  /**
   * Constant for the Less Than operator.
   */
  LT("Operator.LessThan", "<"),
  /**
   * Constant for the Less Than Or Equal operator.
   */
  LE("Operator.LessOrEqual", "<="),
  /**
   * Constant for the Greather Than operator.
   */
  GT("Operator.GreaterThan", ">"),
  /**
   * Constant for the Greather Than Or Equal operator.
   */
  GE("Operator.GreaterOrEqual", ">=");

  /**
   * Constant for the Is operator.
   */
  public static final Operator IS = EQ;
  /**
   * Constant for the Is Not operator.
   */
  public static final Operator ISNOT = NEQ;
  /**
   * Constant for the Is Null operator.
   */
  public static final Operator ISNULL = ISEMPTY;
  /**
   * Constant for the Is Not Null operator.
   */
  public static final Operator ISNOTNULL = ISNOTEMPTY;

  private boolean theUnaryFlag;
  private String theValue;
  private String theDescription;

  private Operator(String value, String desc) {
    this(value, desc, false);
  }

  private Operator(String value, String desc, boolean flag) {
    theValue = value;
    theDescription = desc;
    theUnaryFlag = flag;
  }

  /**
   * Get number of operators.
   *
   * @return number of operators
   */
  public static int getCount() {
    // Counts only the enum constants, here 12. The aliases are not included.
    return values().length;
  }

  /**
   * Test if operator is unary (only one operand)
   *
   * @return true if operator is unary
   */
  public boolean isUnary() {
    // A unary operator takes no value operand.
    return theUnaryFlag;
  }

  /**
   * Get operator value.
   *
   * @return operator value
   */
  public String getValue() {
    return theValue;
  }

  /**
   * Get operator value.
   *
   * @return operator value
   */
  public String getString() {
    // Same result as getValue().
    return theValue;
  }

  /**
   * Get operator description.
   *
   * @return operator description.
   */
  public String getDescription() {
    return theDescription;
  }

}

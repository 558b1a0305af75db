package com.jalvono.share.lang;

/**
 * A helper class for boolean data types.
 * A set of helper methods to deal with various boolean data types and
 * standard operations on boolean data types.
 */
public final class BooleanHelper {
    
	/** Represents the boolean true as a string */
    private static final String BOOLEAN_TRUE = "true";
    /** Represents the boolean false as a string */
    private static final String BOOLEAN_FALSE = "false";
    /** Synonym for boolean true */
    private static final String BOOLEAN_YES = "yes";
    /** Synonym for boolean false */
    private static final String BOOLEAN_NO = "no";

  /**
   * This should never be instantiated.
   */
  private BooleanHelper() {}
  
  
  /**
   * Check if a boolean value is true.
   * 
   * @param b the boolean to check
   * @return <code>true</code> if the boolean is true
   */
  public static boolean isTrue(Boolean b) {
    // Unboxing a null Boolean throws NullPointerException.
    return b.booleanValue();
    }
  
  /**
   * Check if a string is true.
   * 
   * @param c the string to check
   * @return <code>true</code> if the string is true
   */
  public static boolean isTrue(String c) {
    // Only "true" and "yes" count, ignoring case. Null, "1", or a value with surrounding spaces
    // gives false.
    boolean result = false;
    if (BOOLEAN_TRUE.equalsIgnoreCase(c))
    {
    	result = true;
    }
    else if (BOOLEAN_YES.equalsIgnoreCase(c))
    {
    	result = true;
    }
    return( result );
    }
  
  /**
   * Check if a boolean is false.
   * @param b the boolean to check
   * @return <code>true</code> if the boolean is false
   */
  public static boolean isFalse(Boolean b) {
	  // Unboxing a null Boolean throws NullPointerException.
	  return( !b.booleanValue() );
  }
  
  
  /**
   * Check if a string is false.
   * @param c the string to check
   * @return <code>true</code> if the string is false
   */
  public static boolean isFalse(String c) {
    // Only "false" and "no" count, ignoring case. Anything else, including null, gives false, so a
    // string can be neither true nor false.
    boolean result = false;
    if (BOOLEAN_FALSE.equalsIgnoreCase(c))
    {
    	result = true;
    }
    else if( BOOLEAN_NO.equalsIgnoreCase(c))
    {
    	result = true;
    }
    return( result );
  }
  
  /**
   * Converts a boolean and returns a string representation. For example
   * the input parameter <code>false</code> will convert and return the string "false". 
   * @param b the boolean to convert.
   * @return the boolean in string form. 
   */
  public static String toString(boolean b) {
    return( toString(new Boolean(b)) );
  }

  /**
   * Converts a boolean and returns a string representation. For example
   * the input parameter <code>false</code> will convert and return the string "false". 
   * @param value the boolean to convert.
   * @return the boolean in string form. 
   */
  public static String toString(Boolean value) {
    // A null argument throws NullPointerException. Otherwise the result is always "true" or
    // "false".
    return( value.toString() );
  }
  
  
  /**
   * Converts a string and returns a primitive boolean representation. 
   * For example if the string contains "true" or "yes" (ignoring case) then the boolean would be set to <code>true</code>.
   * Any other values will be set to <code>false</code>
   * @param value the string representation.
   * @return the boolean primitive from the from the string
   */
  public static boolean primitiveFrom(String value) {
    // objectFrom never returns null, so unboxing its result here cannot fail.
    return( objectFrom(value) ); // Works correctly for detecting true and false.
    }
  
  /**
   * Converts a byte and returns a primitive boolean representation. 
   * For example 0 will become <code>false</code>.
   * @param value the byte value.
   * @return the boolean primitive from the byte
   */
  public static boolean primitiveFrom(byte value) {
      // Widening keeps the sign, so byte -1 becomes long -1 and gives true.
      return( primitiveFrom((long)value) );
      }
  
  /**
   * Converts a int and returns a primitive boolean representation. 
   * For example 0 will become <code>false</code>.
   * @param value the int value.
   * @return the boolean primitive from the int
   */
  public static boolean primitiveFrom(int value) {
    return( primitiveFrom((long)value) );
    }
  
  /**
   * Converts a long and returns a primitive boolean representation. 
   * For example 0 will become <code>false</code>.
   * @param value the long value.
   * @return the boolean primitive from the long
   */
  public static boolean primitiveFrom(long value) {
  	// Any non-zero value, negative included, is true. For example -1 gives true and 0 gives false.
  	return( (0L != value) ? true : false );
    }

  /**
   * Converts a string and returns a Boolean object representation. 
   * For example if the string contains "true" or "yes" (ignoring case) then the boolean would be set to <code>true</code>.
   * Any other values will be set to <code>false</code>    
   * @param value the string representation.
   * @return the Boolean object from the from the string
   */
  public static Boolean objectFrom(String value) {
    // "yes" is rewritten to "true" because Boolean.valueOf only recognises "true", ignoring case.
    // For example "YES" becomes "true" and then TRUE.
    if (isTrue(value)) {
      value = BOOLEAN_TRUE;
    }
    if (isFalse(value)) {
      value = BOOLEAN_FALSE;
    }
    // Boolean.valueOf returns FALSE for anything but "true" ignoring case, null included.
    // Unrecognised input therefore gives FALSE rather than an exception.
    return( Boolean.valueOf(value) ); // Works correctly for detecting true and false.
    
  }
  
  /**
   * Converts a byte and returns a Boolean object representation. For example the byte of 0 would
   * be set to <code>false</code>   
   * @param value the byte representation.
   * @return the Boolean object from the from the byte
   */
  public static Boolean objectFrom(byte value) {
    return( objectFrom((long)value) );
  }
  
  /**
   * Converts a int and returns a Boolean object representation. For example the int of 0 would
   * be set to <code>false</code>    
   * @param value the int value.
   * @return the Boolean object from the int
   */
  public static Boolean objectFrom(int value) {
    return( objectFrom((long)value) );
  }
  
  /**
   * Converts a long and returns a Boolean object representation. For example the long of 0L would
   * be set to <code>false</code>   
   * @param value the long representation.
   * @return the Boolean object from the from the long
   */
  public static Boolean objectFrom(long value) {
    // Returns the shared constants, and any non-zero value maps to TRUE.
    return( (0 == value) ? Boolean.FALSE : Boolean.TRUE );
    }

  /**
   * A quick and dirty to punch in a boolean primitive and get a Boolean object.  
   * @param value the primitive representation. 
   * @return the Boolean object
   */
    public static Boolean objectFrom(boolean value) {
      // A new instance is made on each call, so comparing the result with Boolean.TRUE by identity
      // is false even for true.
      return new Boolean(value);
      }
    
  /**
   * Converts the boolean and returns its hash code. A boolean <code>true</code> is represented by 1231
   * and <code>false</code> represented by 1237.
   * @param value the boolean to return the hashcode  
   * @return the hash code
   */
  public static int getHashCode(boolean value) {
    return( new Boolean(value).hashCode() );
    }
  
  /**
   * Compare two values of boolean type. Returns 0 if both are the same, -1 if only the
   * second is <code>true</code> and 1 if only the first is <code>true</code>. 
   * @param one the value to test
   * @param two the value to test
   * @return the comparison result.
   */
  public static int compareTo(boolean one, boolean two) {
	  // Orders false before true, the same sign as Boolean.compareTo. For example compareTo(false,
	  // true) is -1 and compareTo(true, true) is 0.
	  int result = 0;
	  if (!one && two) 
	  {
	      result = -1;
	  }
	  else if (one && !two) 
	  {
	      result = 1;
	  }
	  return( result );
  }

}

package com.jalvono.share.lang;

/**
 * A helper class for numeric data types.
 */
public final class NumberHelper {

    /**
     * This should never be instantiated.
     */
    private NumberHelper() {}

    /**
     * Compares two numbers the way <code>Comparable.compareTo</code> does.
     *
     * @return a negative number, zero or a positive number as the first
     *         is less than, equal to or greater than the second
     */
    public static int compareTo(int one, int two) {
        // Compares instead of subtracting, since one - two can overflow: Integer.MIN_VALUE - 1
        // wraps to Integer.MAX_VALUE, giving the wrong sign.
        return( (one < two) ? -1 : ((one == two) ? 0 : 1) );
    }
}

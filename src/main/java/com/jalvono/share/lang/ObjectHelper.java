package com.jalvono.share.lang;

/**
 * A helper class for objects.
 * A set of null-safe helper methods for standard operations on objects.
 */
public final class ObjectHelper {

    /** A placeholder object, e.g. the value of a map used as a set. */
    public static final Object DUMMY = new Object();

    /**
     * This should never be instantiated.
     */
    private ObjectHelper() {}

    /**
     * Answers the string representation of an object, "null" for null.
     */
    public static String toString(Object obj) {
        return( String.valueOf(obj) );
    }

    /**
     * Compares two objects, null being equal to null only.
     *
     * @return <code>true</code> if both are null or equal
     */
    public static boolean equals(Object one, Object two) {
        // With one non-null, one.equals(two) decides, including when two is null. Swapping the
        // arguments therefore changes whose equals runs.
        return( (null == one) ? (null == two) : one.equals(two) );
    }
}

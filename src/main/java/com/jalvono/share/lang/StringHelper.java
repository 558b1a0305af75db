package com.jalvono.share.lang;

/**
 * A helper class for strings.
 * A set of null-safe helper methods for standard operations on strings.
 */
public final class StringHelper {

    /**
     * This should never be instantiated.
     */
    private StringHelper() {}

    /**
     * Check if a string is null or has no characters.
     *
     * @param str the string to check
     * @return <code>true</code> if the string is null or empty
     */
    public static boolean isEmpty(String str) {
        return( (null == str) || (0 == str.length()) );
    }

    /**
     * Compares two strings, null being equal to null only.
     *
     * @return <code>true</code> if both are null or equal
     */
    public static boolean equals(String one, String two) {
        return( (null == one) ? (null == two) : one.equals(two) );
    }

    /**
     * Appends a string to another one, putting a separator between them
     * if both are not empty.
     *
     * @param str the string to append to
     * @param sep the separator
     * @param add the string to append
     * @return the joined string
     */
    public static String append(String str, String sep, String add) {
        // An empty str returns add as is, even when add is null, and an empty add returns str. So
        // append(null, ",", null) is null, append("a", ",", "b") is "a,b", and a null sep joins
        // with nothing.
        if (isEmpty(str)) {
            return( add );
        }
        if (isEmpty(add)) {
            return( str );
        }
        return( str + (null == sep ? "" : sep) + add );
    }

    /**
     * Appends a string to a buffer, putting a separator in front of it
     * if neither the buffer nor the string is empty.
     *
     * @param buf the buffer to append to
     * @param sep the separator
     * @param add the string to append
     * @return the buffer
     */
    public static StringBuffer append(StringBuffer buf, String sep, String add) {
        // buf must not be null when add has characters. A null sep appends add with no separator.
        if (!isEmpty(add)) {
            if ((0 != buf.length()) && (null != sep)) {
                buf.append(sep);
            }
            buf.append(add);
        }
        return( buf );
    }

    /**
     * Removes the leading white space of a string.
     *
     * @param str the string
     * @return the string without leading white space
     */
    public static String trimLeft(String str) {
        if (null == str) {
            return( null );
        }
        int pos = 0;
        // Uses Character.isWhitespace, not the rule of String.trim: "  x " gives "x ", keeping
        // trailing blanks, and an all-blank string gives "".
        while ((pos < str.length()) && Character.isWhitespace(str.charAt(pos))) {
            pos++;
        }
        return( str.substring(pos) );
    }

    /**
     * Removes all occurrences of the given characters from a string.
     *
     * @param str the string
     * @param chars the characters to remove
     * @return the string without those characters
     */
    public static String removeChars(String str, char[] chars) {
        // Null or empty input is returned unchanged. Otherwise every character is checked against
        // each of chars, e.g. removeChars("a-b-c", {'-'}) is "abc".
        if (isEmpty(str) || (null == chars) || (0 == chars.length)) {
            return( str );
        }
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean remove = false;
            for (int j = 0; !remove && (j < chars.length); j++) {
                remove = (c == chars[j]);
            }
            if (!remove) {
                buf.append(c);
            }
        }
        return( buf.toString() );
    }

    /**
     * Pads a string on the right up to the given length.
     *
     * @param str the string (null is taken as empty)
     * @param length the length to fill up to
     * @param fill the padding character
     * @return the padded string; a longer string is returned unchanged
     */
    public static String fillRight(String str, int length, char fill) {
        StringBuffer buf = new StringBuffer(null == str ? "" : str);
        // A length at or below the current length, including a negative one, leaves the string as
        // is, and null comes back as "".
        while (buf.length() < length) {
            buf.append(fill);
        }
        return( buf.toString() );
    }

    /**
     * Answers the package part of a qualified class name,
     * e.g. "a.b" for "a.b.C" and "" for "C".
     */
    public static String getPackageName(String className) {
        if (null == className) {
            return( null );
        }
        int pos = className.lastIndexOf('.');
        // No dot means no package, and a trailing dot such as "a.b." gives "a.b".
        return( (0 > pos) ? "" : className.substring(0, pos) );
    }

    /**
     * Answers the class part of a qualified class name,
     * e.g. "C" for "a.b.C".
     */
    public static String getClassName(String className) {
        if (null == className) {
            return( null );
        }
        // With no dot, lastIndexOf is -1, so substring(0) returns the whole name; "a.b." gives "".
        return( className.substring(className.lastIndexOf('.') + 1) );
    }
}

package com.jalvono.share.lang;

/**
 * Converts binary data to hexadecimal notation.
 */
public final class Hex {

    /** The hexadecimal digits. */
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * This should never be instantiated.
     */
    private Hex() {}

    /**
     * Answers the bytes as a string of hexadecimal digits, two per byte.
     *
     * @param bytes the bytes (may be null)
     * @return the hex string, or null for null
     */
    public static String toString(byte[] bytes) {
        // An empty array gives an empty string.
        if (null == bytes) {
            return( null );
        }
        StringBuffer buf = new StringBuffer(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits a negative byte keeps after the shift: (byte) 0xAB is
            // -85, -85 >> 4 is -6, and -6 & 0x0f is 10, digit 'a'.
            buf.append(DIGITS[(bytes[i] >> 4) & 0x0f]);
            buf.append(DIGITS[bytes[i] & 0x0f]);
        }
        return( buf.toString() );
    }
}

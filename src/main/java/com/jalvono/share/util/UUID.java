package com.jalvono.share.util;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

/**
 * A UUID represents a 128-bit value.
 *
 */
public class UUID implements Serializable
{
    /** Initialized flag. */
    private static boolean inited = false;

    /** Random number generator. */
    private static Random randNum = null;

    /** Buffer for random numbers. */
    private static byte[] randBuf16 = new byte[16];


    private static final int FIRST_MASK = 0x0f;
    private static final int NEXT_MASK = 0x3f;
    private static final int VERSION_4 = 0x40;
    private static final int IETF_VARIANT = 0x80;
    private static final int MULTICAST_BIT = 0x80;
    private static final int FIRST_BYTE = 6;
    private static final int SECOND_BYTE = 8;
    private static final int THIRD_BYTE = 10;

    /**
     * The most significant 64 bits of this UUID.
     *
     * @serial
     */
    private long mostSig;

    /**
     * The least significant 64 bits of this UUID.
     *
     * @serial
     */
    private long leastSig;

    /**
     * Constructor - sets the most and least significant bits.
     *
     * @param mostSig  The most significant 64 bits of this UUID.
     * @param leastSig The least significant 64 bits of this UUID.
     */
    public UUID(long mostSig, long leastSig)
    {
        this.mostSig = mostSig;
        this.leastSig = leastSig;
    }

    /**
     * Gets the most significant 64 bits of this UUID's 128 bit value.
     *
     * @return The most significant 64 bits of this UUID's 128 bit value.
     */
    public long getMostSignificantBits()
    {
        return mostSig;
    }

    /**
     * Gets the least significant 64 bits of this UUID's 128 bit value.
     *
     * @return The least significant 64 bits of this UUID's 128 bit value.
     */
    public long getLeastSignificantBits()
    {
        return leastSig;
    }

    /**
     * Returns a hash code value for this UUID.
     *
     * @return A hash code value for this UUID.
     */
    public int hashCode()
    {
        // Folds the four 32-bit halves together by XOR; the cast keeps the low 32 bits.
        return (int) (mostSig >> 32 ^ mostSig ^ leastSig >> 32 ^ leastSig);
    }

    /**
     * Compares this object with the specified object.
     *
     * @param target The object to compare.
     * @return True if the objects were the same; false otherwise.
     */
    public boolean equals(Object target)
    {
        if (this == target)
            return true;

        if (target instanceof UUID)
            return this.equals((UUID) target);

        return false;
    }

    /**
     * Compares this object for equality with the specified UUID.
     *
     * @param sid The object to compare.
     * @return True if the objects are the same; false otherwise.
     */
    public boolean equals(UUID sid)
    {
        return (mostSig == sid.mostSig) && (leastSig == sid.leastSig);
    }

    /**
     * Returns a String object representing this UUID's value. A string
     * representation of this uuid is a sequence of lowercase hex digits,
     * appearing as eight hex digits followed by three sets of four hex digits,
     * followed by and contained in groups of hex digits separated by hyphens
     * ('-'), and finally ended with twelve hex digits representing the high
     * eight and low four numbers of the uuid.  For example, the uuid printed in
     * hex as 0x00010203040506078090a0b0c0d0e0f0 would be represented by the
     * string "00010203-0405-0607-8090-a0b0c0d0e0f0".
     *
     */
    public String toString()
    {
        // Groups of 8, 4, 4, 4 and 12 hex digits; each shift brings a group to the low bits and
        // digits() masks off the rest.
        return digits(mostSig >> 32, 8) + "-" +
                digits(mostSig >> 16, 4) + "-" +
                digits(mostSig, 4) + "-" +
                digits(leastSig >> 48, 4) + "-" +
                digits(leastSig, 12);
    }

    /**
     * Returns a new UUID. 
     * @return The generated UUID.
     */
    public static synchronized UUID getUUID()
    {
        // The method is synchronized on the class, which guards both this one-time SecureRandom
        // creation and the shared randBuf16 buffer.
        if (inited == false)
        {
            // Cryptographically strong generator.
            randNum = new SecureRandom();
            inited = true;
        }

        // Fill with random bytes.
        randNum.nextBytes(randBuf16);

        // For Version 4
        randBuf16[FIRST_BYTE] &= FIRST_MASK;
        // Byte 6 keeps its low nibble and gets 0100 on top, e.g. 0xA7 becomes 0x47, so the third
        // group always starts with 4.
        randBuf16[FIRST_BYTE] |= VERSION_4;
        randBuf16[SECOND_BYTE] &= NEXT_MASK;
        // For IETF Variant 1.
        randBuf16[SECOND_BYTE] |= IETF_VARIANT;

        randBuf16[THIRD_BYTE] &= NEXT_MASK;
        // Byte 10 gets the same 10 top bits, so the last group also starts with 8, 9, a or b.
        randBuf16[THIRD_BYTE] |= MULTICAST_BIT;

        long msBits = 0;
        // Big-endian packing puts byte 0 in the top eight bits; the & 0xFF stops a negative byte
        // from sign-extending over the bits already shifted in.
        for (int i = 0; i < 8; i++)
            msBits = (msBits << 8) | (randBuf16[i] & 0xFF);
        long lsBits = 0;
        for (int i = 8; i < 16; i++)
            lsBits = (lsBits << 8) | (randBuf16[i] & 0xFF);
        return new UUID(msBits, lsBits);
    }

    /**
     * Helper method to return a new, randomly generated UUID.
     *
     * @return The string of the generated UUID.
     */
    public static String getString()
    {
        return getUUID().toString();
    }

    // Formats the low 'digits' hex digits of val, zero-padded.
    private static String digits(long val, int digits)
    {
        long hi = 1L << (digits * 4);
        // The extra top bit forces leading zeros: digits 4 and val 0xAB give hi 0x10000, hex
        // "100ab", and "00ab" after dropping the first character.
        return Long.toHexString(hi | (val & (hi - 1))).substring(1);
    }
}

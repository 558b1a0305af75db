package com.jalvono.share.lang;

/**
 * Helper class providing constants for byte manipulation.
 */
public final class ByteHelper 
{
  /** The number of bits to shift to get from nibbles to words. */
  public static final int NIBBLE    = 2;
  /** The number of bits to shift to get from nibbles to words. */
  public static final int ONE_WORD    = NIBBLE << 1;
  /** The number of bits to shift to get from nibbles to bytes. */
  public static final int ONE_BYTE    = ONE_WORD << 1;
  /** The number of bits to shift to get from nibbles to words. */
  public static final int THREE_WORDS = ONE_WORD * 3;
  /** The number of bits to shift to get from nibbles to bytes. */
  public static final int TWO_BYTES   = ONE_WORD << 2;
  /** The number of bits to shift to get from nibbles to words. */
  public static final int FIVE_WORDS = ONE_WORD * 5;
  /** The number of bits to shift to get from nibbles to bytes. */
  public static final int THREE_BYTES   = ONE_WORD * 6;
  /** The number of bits to shift to get from nibbles to words. */
  public static final int SEVEN_WORDS = ONE_WORD * 7;
  /** The number of bits to shift to get from nibbles to bytes. */
  public static final int FOUR_BYTES  = ONE_WORD << 3;
  /** The number of bits to shift to get from nibbles to words. */
  public static final int NINE_WORDS = ONE_WORD * 9;
  /** The number of bits to shift to get from nibbles to bytes. */
  public static final int FIVE_BYTES  = ONE_WORD * 10;
  /** The number of bits to shift to get from nibbles to words. */
  public static final int ELEVEN_WORDS = ONE_WORD * 11;
  /** The number of bits to shift to get from nibbles to bytes. */
  public static final int SIX_BYTES  = ONE_WORD * 12;
  /**A constant giving the byte mask offset of 0xF */
  public static final int BYTE_MASK = 0xF;
  /** A constant giving the two-byte mask offset of 0xFF */
  public static final int TWO_BYTE_MASK = 0xFF;
  
  
  /**
   * No instances are created, since the class only carries constants. Worked values: NIBBLE 2,
   * ONE_WORD 4, ONE_BYTE 8, THREE_WORDS 12, TWO_BYTES 16, FIVE_WORDS 20, THREE_BYTES 24,
   * SEVEN_WORDS 28, FOUR_BYTES 32, FIVE_BYTES 40, SIX_BYTES 48. BYTE_MASK 0xF keeps the low four
   * bits and TWO_BYTE_MASK 0xFF the low eight.
   */
  private ByteHelper() {
    // Have to declare this otherwise this looks like a default constructor and a static analysis tool will complain.
    }
}

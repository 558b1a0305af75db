package com.jalvono.security;

/**
 * Base64 encoding as used by {@link Security}.
 */
public final class Base64
{
  private Base64()
  {
  }

  /**
   * Returns the base64 form of the bytes, without line breaks;
   * null for null.
   */
  public static String encode(byte[] bytes)
  {
    return bytes == null ? null : java.util.Base64.getEncoder().encodeToString(bytes);
  }

  /**
   * Decodes a base64 text; line breaks and other characters outside the
   * base64 alphabet are skipped.
   */
  public static byte[] decode(String text)
  {
    // The MIME decoder accepts base64 text wrapped over several lines. A null text throws
    // NullPointerException rather than returning null.
    return java.util.Base64.getMimeDecoder().decode(text);
  }
}

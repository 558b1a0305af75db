package com.jalvono.eci;

import com.jalvono.share.lang.AbstractDetailedException;

/**
 * Thrown when an encoded ECI parameter cannot be decoded.
 *
 * @see EciEncode
 */
public class DecodingFailedException extends AbstractDetailedException {

  public DecodingFailedException(String reason) {
    super(reason);
  }

  /**
   * Keeps the underlying failure as cause, so the origin of the decoding error shows up in stack
   * traces.
   */
  public DecodingFailedException(String reason, Throwable cause) {
    super(reason, cause);
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id$";
  }
}

package com.jalvono.eci;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoding of ECI parameter values.
 * <p>
 * A value that cannot be sent as it is (it holds a separator of the ECI
 * format) is sent as {@link EciPar#ECI_ENCODED_PAR} followed by the base64
 * form of its bytes in the connection encoding; binary data is sent as
 * {@link EciPar#ECI_BLOB_PAR} followed by the base64 form of the bytes.
 * The base64 text holds no line breaks.
 */
public final class EciEncode {

  private EciEncode() {
  }

  /**
   * Encodes a text with the header {@link EciPar#ECI_ENCODED_PAR}.
   *
   * @param s    the text.
   * @param enc  the encoding of the bytes to encode.
   *
   * @exception UnsupportedEncodingException  if the encoding is not supported.
   */
  public static String eci_uuencode(String s, String enc) throws UnsupportedEncodingException {
    return eci_uuencode(s, enc, EciPar.ECI_ENCODED_PAR);
  }

  /**
   * Encodes a text with the given header.
   *
   * @param s       the text.
   * @param enc     the encoding of the bytes to encode.
   * @param header  the header to put in front of the base64 text.
   *
   * @exception UnsupportedEncodingException  if the encoding is not supported.
   */
  public static String eci_uuencode(String s, String enc, String header)
      throws UnsupportedEncodingException {
    // getBytes throws UnsupportedEncodingException for an unknown encoding name, which setEncoding
    // relies on. The basic encoder writes no line breaks.
    return header + Base64.getEncoder().encodeToString(s.getBytes(enc));
  }

  /**
   * Encodes binary data with the header {@link EciPar#ECI_BLOB_PAR}.
   */
  public static String eci_uuencode(byte[] data) {
    // Example: the bytes 1, 2, 3 give ECI_BLOB_PAR followed by "AQID".
    return EciPar.ECI_BLOB_PAR + Base64.getEncoder().encodeToString(data);
  }

  /**
   * Encodes the contents of a file as binary data.
   *
   * @exception FileNotFoundException  if the file cannot be read.
   */
  public static String eci_uuencode(File file) throws FileNotFoundException {
    try (FileInputStream in = new FileInputStream(file)) {
      // The whole file is read into memory before encoding.
      return eci_uuencode(in.readAllBytes());
    } catch (FileNotFoundException e) {
      throw e;
    } catch (IOException e) {
      // Other read errors are turned into FileNotFoundException so callers handle a single
      // exception type; the message keeps the file name.
      throw new FileNotFoundException(file + ": " + e.getMessage());
    }
  }

  /**
   * Decodes an encoded text or binary value into its bytes.
   *
   * @exception DecodingFailedException  if the value is not encoded or not valid base64.
   */
  public static byte[] eci_uudecToArray(String s) throws DecodingFailedException {
    if (s == null || !isEncoded(s)) {
      throw new DecodingFailedException("Not an encoded value: " + s);
    }
    try {
      // The header length depends on which prefix matched, text first. The basic decoder rejects
      // line breaks or any other character outside the base64 alphabet with
      // IllegalArgumentException.
      int header = isEncodedText(s) ? EciPar.ECI_ENCODED_PAR.length() : EciPar.ECI_BLOB_PAR.length();
      return Base64.getDecoder().decode(s.substring(header));
    } catch (IllegalArgumentException e) {
      throw new DecodingFailedException("Invalid base64 data: " + e.getMessage(), e);
    }
  }

  /**
   * Decodes an encoded value into a text.
   *
   * @param s    the encoded value.
   * @param enc  the encoding of the encoded bytes.
   *
   * @exception DecodingFailedException  if the value cannot be decoded.
   */
  public static String eci_uudecToString(String s, String enc) throws DecodingFailedException {
    try {
      return new String(eci_uudecToArray(s), enc);
    } catch (UnsupportedEncodingException e) {
      throw new DecodingFailedException("Unsupported encoding " + enc, e);
    }
  }

  /**
   * Decodes an encoded value into a file.
   *
   * @exception IOException  if the file cannot be written.
   * @exception DecodingFailedException  if the value cannot be decoded.
   */
  public static void eci_uudecToFile(String s, File file) throws IOException, DecodingFailedException {
    byte[] data = eci_uudecToArray(s);
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(data);
    }
  }

  /** Returns true if the value is an encoded text. */
  public static boolean isEncodedText(String s) {
    return s.startsWith(EciPar.ECI_ENCODED_PAR);
  }

  /** Returns true if the value is encoded binary data. */
  public static boolean isEncodedBlob(String s) {
    return s.startsWith(EciPar.ECI_BLOB_PAR);
  }

  /** Returns true if the value is an encoded text or encoded binary data. */
  public static boolean isEncoded(String s) {
    return isEncodedText(s) || isEncodedBlob(s);
  }

  /** Returns true if the encoding is supported. */
  public static boolean isValidEncoding(String enc) {
    try {
      // The null test comes first because Charset.isSupported rejects null. An illegal name throws
      // IllegalCharsetNameException, a subclass of IllegalArgumentException, and counts as
      // unsupported.
      return enc != null && Charset.isSupported(enc);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * Encodes a value of a UTF-8 column: returns the UTF-8 bytes of the value
   * read as characters of the connection encoding.
   *
   * @param s    the value.
   * @param enc  the connection encoding.
   */
  public static String encodeUTF(String s, String enc) {
    // Charset.forName throws for an unsupported name. Example with ISO-8859-1: "é" has the UTF-8
    // bytes C3 A9 and becomes "Ã©". decodeUTF restores the text only if enc maps every byte to a
    // character and back.
    return new String(s.getBytes(StandardCharsets.UTF_8), Charset.forName(enc));
  }

  /**
   * Decodes a value of a UTF-8 column, the reverse of {@link #encodeUTF}.
   *
   * @param s    the value as received.
   * @param enc  the connection encoding.
   */
  public static String decodeUTF(String s, String enc) {
    return new String(s.getBytes(Charset.forName(enc)), StandardCharsets.UTF_8);
  }

  /** Returns the base64 form of the UTF-8 bytes of a text. */
  public static String encodeBase64(String s) {
    return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  /** Decodes the base64 form of the UTF-8 bytes of a text. */
  public static String decodeBase64(String s) {
    return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
  }

  public static String getClassRCSId() {
    return "$Id$";
  }
}

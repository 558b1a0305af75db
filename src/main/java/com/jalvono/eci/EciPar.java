package com.jalvono.eci;

import com.jalvono.share.io.UnsynchedByteArrayOutputStream;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ECI class to store parameters for the ECI calls.
 * Contains a stream of parameter lines.
 */
public class EciPar implements Serializable {
  private int    theIndex = 0;    // the index of the current parameter
  private int    theSize = 0;     // the number of parameters encoded
  /**
   * Rows are 0-based here, but every public index is 1-based. The array always holds one more row
   * than theSize, the trailing empty one, so the parameters are rows 0 to theSize-1.
   */
  private StringList[] theParams = null; // one list per parameter line
  static final int  MAX_TRACE_LINESIZE = 1024; // limit trace length to 1k
  static final char  ECI_SEPARATOR = '\n';     // ECI param line separator
  static final String  ECI_BLOB_PAR = "begin-blob64"; // used for blob data
  static final String  ECI_ENCODED_PAR = "begin-base64";

  /**
   * Cached lazily for the trace check in the constructor; concurrent first calls only store the
   * same value.
   */
  static Class eciParClass = null;
  private static final long serialVersionUID = 19990517L;

  /**
   * Constructs an empty parameter block
   */
  public EciPar() {
    this((EciParBuffer)null);
  }

  /**
   * Constructs a parameter block from a parameter buffer.
   * @param sourcePar The parameter source for this parameter block
   */
  public EciPar(EciParBuffer sourcePar) {
    Class infoClass = eciParClass;
    if (infoClass == null) {
      infoClass = (new EciPar[0]).getClass().getComponentType();
      eciParClass = infoClass;

    }
    if (Trace.isTraced(infoClass)) {
      enter( null, sourcePar != null ? "\n"+ sourcePar.toString() : "null");
    }
    if (sourcePar != null) {
      // Closing the buffer with end(true) makes sure its last row is empty, and theSize below
      // leaves that row out. This also changes the buffer passed in.
      sourcePar.end(true);
      theParams = sourcePar.toArray();
      // Example: rows [a] and [b, c], with [b, c] still open, get an empty row appended, so the
      // length is 3 and theSize is 2.
      theSize = theParams.length - 1;
    } else
    {
      // An empty block still gets one row so that set(1) has something to reset. A theSize of 0
      // makes every read return null.
      theParams = new StringArray[1];
      theParams[0] = new StringArray();
      theSize = 0;
    }
    set(1);
    leave(null, "");
  }

  /**
  * Resets the current parameter to the origin of the line.
  */
  public void set(int index) throws ArrayIndexOutOfBoundsException {
    // The index is 1-based. Zero, negatives and values above theSize+1 throw
    // ArrayIndexOutOfBoundsException, while theSize+1 selects the trailing empty row without
    // error. Resetting the row's cursor makes the next read start at its first value.
    index--;
    theParams[index].reset();
    theIndex = index;
  }

  /*
  * Returns the next value from the parameter line.
  * Returns null, if no more elements are available.
  */
  String getDirect() {
    String s = null;
    // Returns null once past the last parameter row or when the values of the current row are used
    // up. Each call advances the row's cursor.
    if (theIndex < theSize && theParams[theIndex].hasMoreElements() == true)
      s = theParams[theIndex].getNext();
    return s;
  }

  String getDirect(int index) {
    set(index);
    return getDirect();
  }

  /**
   * Returns the next param value.
   * If the value is an encoded blob, the decoded parameter is returned.
   * Returns null, if no more elements are available.
   */
  public String get() {
    String s = getDirect();
    if ((s!=null)&&(EciEncode.isEncodedBlob(s))) {
      try {
        // Decoded bytes become text in the platform default charset, not in the ECI encoding. A
        // blob that fails to decode is logged and returned still encoded.
        s = new String(EciEncode.eci_uudecToArray(s));
      } catch(DecodingFailedException dfe) {
        this.errMsg( "Decoding of " + s + " failed: " + dfe );
       }
    }
    return s;
  }
  public String get(int index) throws ArrayIndexOutOfBoundsException {
    set(index);
    return get();
  }

  /**
   * Returns a list of parameters with the specified parameter number.
   * Such a list is used e.g. to hold array's and stem's.
   * @param index The index of the array
   * @return The StringList containing the parameters
   */
  public StringList getList(int index) throws ArrayIndexOutOfBoundsException {
    set(index);
    // The row object held by this block is returned, so changes made through it show up in later
    // reads. Its cursor has just been reset.
    return theParams[theIndex];
  }

  /**
  * Returns the list of values for the current parameter index.
  */
  public StringList getList() {
    return theIndex < theSize ? theParams[theIndex] : null;
  }

  /**
  * Returns the list of values for the next parameter index.
  * Allows a simple sequential access to all parameters.
  */
  public StringList nextList() {
    StringList result = null;
    // theIndex is 0-based and getList takes 1-based numbers, hence the +1. From theIndex 0,
    // nextIndex 1 selects parameter 2, so the first call after construction skips parameter 1;
    // read that one with getList() first.
    int nextIndex = theIndex + 1;
    if (nextIndex < theSize) {
      result = getList(nextIndex + 1);
    } else
      theIndex = theSize;
    return result;
  }

  /**
  * Writes a blob parameter into a file.
  * Allows writing a blob option directly to a file.
  * @param index The number of the blob parameter in the parameter
  *              buffer.
  * @param fileName The file name of the file to be written.
  * @return A File containing the contents of the blob
  * @throws IOException Exception occurred on writing the file.
  */
  public File getBlobFile(int index, String fileName)
        throws IOException, DecodingFailedException,
            ArrayIndexOutOfBoundsException {
    set(index);
    return getBlobFile(fileName);
  }

  /**
  * Writes a blob parameter into a file.
  * Allows writing a blob option directly to a file.
  * @param fileName The file name of the file to be written.
  * @return A File containing the contents of the blob
  * @throws IOException Exception occurred on file writing or closing.
  * @throws DecodingFailedException Exception occurred on decoding the
  *            encoded parameter.
  */
  public File getBlobFile(String fileName) throws IOException,
                                                  DecodingFailedException {
    File oFile = null;
    try {
        oFile = new File(fileName);
        // Decodes the next value of the current row. The File is returned only after the write
        // succeeds; failures are logged, traced and rethrown.
        EciEncode.eci_uudecToFile(getDirect(), oFile);
      } catch (IOException e) {
          errMsg("Could not create File " + fileName
                + "! " + e.getMessage() + "\n");

        leave("getBlobFile", e);
        throw e;
      } catch (DecodingFailedException e) {
        errMsg("Could not decode parameter to BlobFile "
            + fileName + "!\n");

        leave("getBlobFile", e);
        throw e;
      }
    return oFile;
  }

  /**
   * Decodes blob data and writes this data into an array of byte.
   * Allows reading blob data directly into a byte array.
   * @param index The number of the blob parameter to be decoded.
   * @return The decoded parameter data in an array of byte.
   */
  public byte[] getBlob(int index)
      throws DecodingFailedException, ArrayIndexOutOfBoundsException {
    set(index);
    return getBlob();
  }

  /**
  * Decodes blob data and writes this data into an array of byte.
  * Allows reading blob data directly into a byte array.
  * @return The decoded parameter data in an array of byte.
  */
  public byte[] getBlob() throws DecodingFailedException {
    // Decodes the next value of the current row, so repeated calls walk through the values of one
    // row.
    return EciEncode.eci_uudecToArray(getDirect());
  }

  /**
   * Returns a String Array separated by \\0 and \\n.
   * Allows encoding of this StringArray directly into
   * the ECI format.
   * @param enc encoding to be used
   * @return The StringArray in the given encoding.
   */
  byte[] toNative(String enc) {
    return toNative(enc, ECI_SEPARATOR);
  }

  /**
   * Returns a String Array separated by \\0 and an additional separator.
   * @param enc encoding to be used
   * @param separator separator to use
   * @return The StringArray in the given encoding.
   */
  byte[] toNative(String enc, char separator) {
    UnsynchedByteArrayOutputStream  stream = new UnsynchedByteArrayOutputStream(512);
    try
    {
      // Any IOException is dropped, and whatever was written up to then is returned.
      toNative(enc,separator,stream);
    }
    catch (IOException e) {}
    return stream.toByteArray();
  }

  /**
   * Dumps the String array to a stream.
   * Allows encoding of this StringArray directly into
   * the ECI format w/o creation of temporary arrays etc.
   * @param enc encoding to be used
   * @param separator separator to use
   * @param stream output destination.
   * @throws IOException Exception occurred on operating the stream
   */
  void toNative(String enc, char separator, OutputStream stream) throws IOException
  {
    // Only rows 0 to theSize-1 are written, never the trailing empty row. Rows [a, b] and [c] with
    // '\n' give a\0b\0\nc\0\n.
    for (int i = 0; i < theSize; i++) {
      Enumeration<String> it = theParams[i].elements();
      while (it.hasMoreElements() ) {
        String s = it.nextElement();
        // A value holding the separator is uuencoded so it cannot be taken for a row end. If the
        // encoding is unknown, it is written as is.
        if (hasSpecialChars(s, separator)) {
          try {
            s = EciEncode.eci_uuencode(s, enc);
          } catch(UnsupportedEncodingException uee) {
            errMsg("Unsupported encoding: " +enc+ ": " + uee +"\n");
          }
        }
        // A failed write of one value is logged and the loop goes on. A failure writing the row
        // separator propagates to the caller.
        try {
        try {
          stream.write(s.getBytes(enc));
        } catch (UnsupportedEncodingException uee) {
          errMsg( "Encoding '" + enc + "' unsupported\n");
          stream.write(s.getBytes());
        }
        stream.write(0);
        } catch(IOException ioex) {
          errMsg ("Caught "+ioex+" while converting UniCode to bytes\n");
          Trace.printStackTrace(this, ioex);
        }
      }
      // OutputStream.write(int) keeps only the low 8 bits of the separator.
      stream.write(separator);
    }
  }
  
  /**
   * Converts the parameter lines to a vector of String arrays,
   * one array per parameter line.
   * @return The vector of parameter lines
   */
  public Vector<String[]> toVector() {
    Vector<String[]> res = new Vector<String[]>();
    int numberOfParameters = this.getParNum();
    // getList moves the current index, so afterwards the block sits at the last row with its
    // cursor reset. Zero parameters give an empty vector.
    for (int i = 1; i <= numberOfParameters; i++) {
      res.add(this.getList(i).toArray(new String[0]));  
    }
    return res;
  }

  /**
   * Returns a String Array separated by \\0 and \\n.
   * @param theEnc encoding to be used
   * @return The StringArray as characters.
   */
  char[] toCharArray(String theEnc) {
    return toCharArray(theEnc, ECI_SEPARATOR );
  }

  /**
   * Returns a String Array separated by \\0 and an additional separator.
   * @param enc encoding to be used
   * @param separator separator to use
   * @return The StringArray as characters.
   */
  char[] toCharArray(String enc,
                     char separator) {
    CharArrayWriter  writer = new CharArrayWriter(1024);
    int len = 0;
    for (int i = 0; i < theSize; i++) {
      for (String s : theParams[i]) {
        // An empty value writes only its 0 terminator, which gives the same layout as toNative.
        if (s.length() > 0) {
          if (hasSpecialChars(s,separator)) {
            try {
              s = EciEncode.eci_uuencode(s, enc);
            } catch(UnsupportedEncodingException ioe) {
              errMsg("Unsupported encoding: " +enc+ ": " + ioe +"\n");
            }
          }
          len = s.length();
          writer.write(s, 0, len);
        }
        writer.write(0);
      }
      writer.write(separator);
    }
    return writer.toCharArray();
  }

  /**
   * Returns the number of parameter lines defined
   * @return The parameter line number
   */
  public int getParNum() {
    return theSize;
  }

  /**
   * Converts the parameter line to a String.
   * @return A corresponding String representation.
   */
  public String toString() {
    boolean isDebugged = Trace.isDebugged(this);
    StringBuffer s = new StringBuffer(512);

    for (int i = 0; i < theSize; i++) {
      Enumeration<String> it = theParams[i].elements();
      s.append("   #"+ (i + 1) +": ");
      String sPar;
      int lineSize = 0;
      // The limit is checked before each value, so one long value can push a line well past 1024
      // characters.
      while (it.hasMoreElements() && (lineSize <= MAX_TRACE_LINESIZE || isDebugged)) {
        sPar = it.nextElement();
         // Long encoded values are shown as their first 20 characters and counted as 20.
         if (sPar.length() > 20 && EciEncode.isEncoded(sPar)) {
          s.append("'"+ sPar.substring(0,20) +"...' ");
          lineSize += 20;
        } else {
          s.append("'"+ sPar +"' ");
          lineSize += sPar.length();
        }
      }
      if (it.hasMoreElements()) {
        s.append(" ...");
      }
      s.append(ECI_SEPARATOR);
    }
    return new String(s);
  }

  /**
   * Queries a parameter.
   * This method returns the next parameter as an integer.
   * @return An integer containing the converted parameter.
   */
  public int getInt() throws CallException {
    return getInt(true);
  }

  /**
   * Queries a parameter and has a parameter on how to handle errors.
   * Returns the next parameter as an integer.
   * If the parameter is not convertable, normally an exception is raised.
   * Sometimes this is not necessary, then the default handling may be overridden.
   * @param check If the integer is set to false, no exception is raised and 0
   *              is returned in case of an error.
   * @return An integer containing the converted parameter.
   */
  public int getInt(boolean check) throws CallException {
    int  i = 0;
    try {
      // A missing value reaches parseInt as null, which throws NumberFormatException just like
      // non-numeric or out-of-range text. The value is consumed either way.
      i = Integer.parseInt(get());
    }
    catch (NumberFormatException e)
    {
      if (check ) {
        throw new CallException("Illegal parameter contents");
      }
    }
    return i;
  }

  /**
   * Queries a parameter with a specified line number.
   * Returns the parameter with the specified number as an integer.
   * If the parameter is not convertable, an exception is raise.
   * @param index A positive integer for the parameter to convert
   * @return An integer containing the converted parameter.
   */
  public int getInt(int index)
        throws CallException, ArrayIndexOutOfBoundsException {
    set(index);
    return getInt(true);
  }

  /**
   * Queries a parameter with a specified line number and has a parameter on how to handle errors.
   * Returns the parameter with the specified number as an integer.
   * If the parameter is not convertable, normally an exception is raised.
   * Sometimes this is not necessary, then the default handling may be overridden.
   * @param index A positive integer for the parameter to convert
   * @param check If the integer is set to false, no exception is raised and 0
   *              is returned in case of an error.
   * @return The converted parameter as an integer
   */
  public int getInt(int index, boolean check)
        throws CallException, ArrayIndexOutOfBoundsException {
    set(index);
    return getInt(check);
  }

  public int find( String pattern )
  {
    return find( pattern, 1 );
  }

  public int find( String pattern, int start )
  {
    int res = 0;
    // start is a 1-based row number and must be at least 1. Only the first value of each row is
    // compared, and the result is the 1-based row number or 0 when none matches.
    for( int i = start-1; res == 0 && i < theSize; i++ )
    {
      if( pattern.equals( theParams[i].get(0)) )
        res = i+1;
    }
    return res;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: EciPar.java,v 34.10 2007/02/23 14:46:56 user1 Exp $";
  }

  /**
   * Internal method to check if the string must be encoded.
   * This is the case if the data contains the separator.
   * @param data data to check
   * @param sep separator to check for
   * @return whether the data contains the separator
   */
  boolean hasSpecialChars(String data, char sep ) {
      return ( data.indexOf(sep) != -1 );
  }

  protected void fatalMsg(String msg) {
    Trace.fatalMsg(this, msg);
  }
  protected void errMsg(String msg) {
    Trace.errMsg(this, msg);
  }
  protected void warnMsg(String msg) {
    Trace.warnMsg(this, msg);
  }
  protected void infoMsg(String msg) {
    Trace.infoMsg(this, msg);
  }
  protected void trcMsg(String msg) {
    Trace.trcMsg(this, msg);
  }
  protected void dbgMsg(String msg) {
    Trace.dbgMsg(this, msg);
  }
  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }
  protected void leave(String method, String result) {
    Trace.leave(this, method, result);
  }
  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }
  protected boolean isTraced() {
    return Trace.isTraced(this);
  }
  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }
}

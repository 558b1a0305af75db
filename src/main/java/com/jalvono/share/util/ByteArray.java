/*
 * Wraps a byte array with a logical length, letting callers build one from arrays, other instances
 * or text, grow it by appending, copy ranges in and out, compare it, and move its contents to and
 * from streams. Appending always allocates a new array sized exactly to the combined length. Most
 * operations go through toBytes and the four-argument setBytes. clear resets the instance to a
 * null buffer with length zero, which is the state both the no-argument constructor and the stream
 * readers start from.
 */
package com.jalvono.share.util;

import com.jalvono.share.lang.Hex;
import com.jalvono.share.lang.NumberHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class ByteArray implements Comparable {

   /**
    * Backing storage, which is null for an instance built empty or just cleared, and is allocated
    * on the first copy or append.
    */
   private byte[] mBuffer;
   /**
    * Number of bytes in use, starting at index zero; the loops in equals, compareTo, hashCode and
    * write stop here rather than at the array's end.
    */
   private int mLength;

   public ByteArray() {
      super();
      clear();
   }

   public ByteArray(int length) {
      super();
      // Negative sizes are rejected, while zero gives an empty array with length zero rather than
      // a null buffer.
      if (0 > length) {
         throw new IllegalArgumentException("Length must not be negative");
      }
      mBuffer = new byte[length];
      mLength = length;
   }

   public ByteArray(byte[] ba) {
      super();
      setBytes(ba);
   }

   public ByteArray(byte[] ba, int offset) {
      // Copies the rest of ba from offset, so a ten-byte array with offset 4 gives six bytes.
      this(ba, offset, ba.length-offset);
   }

   public ByteArray(byte[] ba, int offset, int length) {
      super();
      setBytes(0, ba, offset, length);
   }

   public ByteArray(ByteArray ba) {
      this(ba, 0);
   }

   public ByteArray(ByteArray ba, int offset) {
      // The bytes remaining are counted from the other instance's logical length, not from its
      // array's size.
      this(ba, offset, ba.mLength-offset);
   }

   public ByteArray(ByteArray ba, int offset, int length) {
      super();
      // toBytes on the source may trim and replace that source's backing array before the copy.
      setBytes(0, ba.toBytes(), offset, length);
   }

   public ByteArray(String text) {
      this(text.getBytes());
   }

   public int length() {
      return mLength;
   }

   public byte getByte(int index) {
      return mBuffer[index];
   }

   public void setByte(int index, byte val) {
      mBuffer[index] = val;
   }

   public void getBytes(int srcBegin, byte[] dst, int dstBegin, int length) {

      if (null == dst) {
         throw new IllegalArgumentException("Destination array must not be null");
      }

      System.arraycopy(mBuffer, srcBegin, dst, dstBegin, length);
   }

   public void setBytes(byte[] src) {
      // Null or empty input leaves the instance unchanged instead of clearing it.
      if ( (null == src) || (0 == src.length)) {
         return;
      }
      setBytes(0, src, 0, src.length);
   }

   public void setBytes(byte[] src, int length) {
      if ( (null == src) || (0 == src.length) || (0 == length) ) {
         return;
      }
      setBytes(0, src, 0, length);
   }

   /**
    *
    * @param dstBegin  int - Where to begin copying, offset in this
    * @param src byte[]
    * @param srcBegin int - Where to begin copying, offset in src
    * @param length int - How much to copy
    */
   public void setBytes(int dstBegin, byte[] src, int srcBegin, int length) {
      if (0 > length) {
         throw new IllegalArgumentException("Length must not be negative");
      }
      if ( (null == src) || (0 == src.length) || (0 == length) ) {
         return;
      }
      // A buffer is allocated only when none exists, sized to exactly length; an existing buffer
      // is written in place, so dstBegin plus length must fit inside it or arraycopy throws
      // IndexOutOfBoundsException.
      if (null == mBuffer) {
         mBuffer = new byte[length];
         mLength = length;
      }
      System.arraycopy(src, srcBegin, mBuffer, dstBegin, length);
   }

   public void setBytes(int dstBegin, ByteArray src, int srcBegin, int length) {
      if (null == src) {
         return;
      }
      setBytes(dstBegin, src.toBytes(), srcBegin, length);
   }

   public byte[] toBytes() {
      if (null == mBuffer) {
         return null;
      }
      // When the array already matches the logical length, it is returned directly, so callers
      // share it and writes to the result change this instance.
      if (mLength == mBuffer.length) {
         return mBuffer;
      }
      // Otherwise the array is trimmed to mLength and kept as the new buffer, so later calls
      // return that same array.
      byte[] newbuf = new byte[mLength];
      System.arraycopy(mBuffer, 0, newbuf, 0, mLength);
      mBuffer = newbuf;
      return mBuffer;
   }

   public String asString() {
      byte[] bytes = toBytes();
      if (null == bytes) {
         return null;
      }
      // Decodes with the platform default charset, the same one String.getBytes used by the text
      // constructor.
      return new String(bytes);
   }

   public String toString() {
      // Hex.toString is given the whole backing array, not just the first mLength bytes.
      String buffer = Hex.toString(mBuffer);
      return "ByteArray[buffer='"+buffer+"'; length="+mLength+"]";
   }

   public void append(byte[] array) {
      if (null == array) {
         return;
      }
      append(array, array.length);
   }

   public void append(byte[] array, int size) {
      if ( (null == array) || (0 == array.length) || (0 == size) ) {
         return;
      }
      // For example, four bytes held plus a size of 3 gives a new seven-byte array, with the old
      // bytes at 0 to 3 and the new ones at 4 to 6.
      int newLen = mLength + size;
      byte[] newBuf = new byte[newLen];
      // When nothing is held, only the incoming bytes are copied; size must not exceed
      // array.length.
      if ((null == mBuffer) || (0 >= mLength)) {
         System.arraycopy(array, 0, newBuf, 0, size);
      } else {
         System.arraycopy(mBuffer, 0, newBuf, 0, mLength);
         System.arraycopy(array, 0, newBuf, mLength, size);
      }
      mBuffer = newBuf;
      mLength = newLen;
   }

   public void append(byte b) {
      // Each single byte costs a full reallocation and a copy of the existing contents.
      append(new byte[] {b});
   }

   public void append(ByteArray ba) {
      if (null == ba) {
         return;
      }
      append(ba.toBytes());
   }

   public void clear() {
      mBuffer = null;
      mLength = 0;
   }
   //=========================================================
   // Implements Comparable
   //=========================================================

   /**
    * Compares this ByteArray instance with the specified object and returns an
    * integer that indicates whether it is less than, equal to, or greater than
    * the specified object.
    *
    * @param o  Object - The object to be compared with.
    * @return   int    - The value 0 if this equals o; a value less than 0 if
    *                    this is less than o, and a value greater than 0 if this
    *                    is greater than o.
    * @throws NullPointerException if o is null.
    * @throws IllegalArgumentException if o is not an instance of ByteArray.
    */
   public int compareTo(Object o) {
      if (null == o) {
         throw new NullPointerException("Object must not be null");
      }
      if (! (o instanceof ByteArray)) {
         throw new IllegalArgumentException("Argument must be of type ByteArray");
      }
      ByteArray other = (ByteArray)o;
      // Length is compared first, so a shorter instance orders before a longer one whatever its
      // content; at equal lengths the first differing byte decides.
      if (mLength != other.mLength) {
         return NumberHelper.compareTo(mLength, other.mLength);
      }
      for (int i = 0; i < mLength; i++) {
         if (mBuffer[i] != other.mBuffer[i]) {
            return NumberHelper.compareTo(mBuffer[i], other.mBuffer[i]);
         }
      }
      return 0; // we made it!
   }

   //=========================================================
   // Overrides Object
   //=========================================================

   public boolean equals(Object obj) {
      if ( (null == obj) || (! (obj instanceof ByteArray)) ) {
         return false;
      }
      ByteArray other = (ByteArray)obj;
      // Two empty instances compare equal even if one has a null buffer, because the loop never
      // reads it.
      if (mLength != other.mLength) {
         return false;
      }
      for (int i = 0; i < mLength; i++) {
         if (mBuffer[i] != other.mBuffer[i]) {
            return false;
         }
      }
      return true;
   }

   public int hashCode() {
      // come up with a hash derived from membership in the array
      int hash = 0;
      // Summing per-byte hashes ignores order, so equal instances hash alike and reorderings of
      // the same bytes give the same hash.
      for (int i = 0; i < mLength; i++) {
         hash += new Byte(mBuffer[i]).hashCode();
      }
      return hash;
   }

   //=========================================================
   // Stream I/O
   //=========================================================

   public int read(InputStream is) throws IOException {
      int b = 0;
      int count = 0;
      // Earlier contents are dropped, and bytes are appended one at a time until read returns a
      // negative value at end of stream.
      clear();
      while (0 <= (b = is.read())) {
         append((byte)b);
         count++;
      }
      return count;
   }

   public int readAll(InputStream is) throws IOException {
      // read clears again itself, so this call behaves exactly like read.
      clear();
      return read(is);
   }

   public int read(Reader reader) throws IOException {
      int b = 0;
      int count = 0;
      clear();
      while (0 <= (b = reader.read())) {
         // Each char is narrowed to its low eight bits, and the count returned is the number of
         // chars read.
         append((byte)b);
         count++;
      }
      return count;
   }

   public void write(OutputStream os) throws IOException {
      if (null != mBuffer) {
         // Only the first mLength bytes are written, and an instance with a null buffer writes
         // nothing.
         os.write(mBuffer, 0, mLength);
      }
   }

   public void write(Writer writer) throws IOException {
      char[] chars = new char[mLength];
      for (int i = 0; i < mLength; i++) {
         // Each byte is sign-extended into a char, so the byte 0x80 becomes the char U+FF80 rather
         // than U+0080.
         chars[i] = (char)mBuffer[i];
      }
      writer.write(chars, 0, mLength);
   }

}

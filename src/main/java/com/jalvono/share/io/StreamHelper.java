/*
 * Static helpers that copy every byte from an input stream to an output stream or a ByteArray.
 * They read fixed-size chunks until end of stream and return the total byte count. Neither stream
 * is closed, so the caller still owns both.
 */
package com.jalvono.share.io;

import com.jalvono.share.util.ByteArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamHelper {
   public static final int BUFFER_SIZE = 2048;

   private StreamHelper() {
      // not instantiable
   }

   public static int copy(InputStream is, OutputStream os) throws IOException,
      IllegalArgumentException {
      return copy(is, os, BUFFER_SIZE);
   }

   public static int copy(InputStream is, OutputStream os, int bufferSize)
      throws IOException, IllegalArgumentException {
      if (null == is)
         throw new IllegalArgumentException("Invalid input stream");
      if (null == os)
         throw new IllegalArgumentException("Invalid output stream");
      // A zero or negative size falls back to the default 2048 bytes instead of failing.
      if (0 >= bufferSize)
         bufferSize = BUFFER_SIZE;

      BufferedInputStream bis = null;
      BufferedOutputStream bos = null;

      // A stream that is already buffered is used directly rather than wrapped a second time.
      if (is instanceof BufferedInputStream)
         bis = (BufferedInputStream) is;
      else
         bis = new BufferedInputStream(is);

      if (os instanceof BufferedOutputStream)
         bos = (BufferedOutputStream) os;
      else
         bos = new BufferedOutputStream(os);

      byte[] data = new byte[bufferSize];
      int count;
      int total = 0;
      // read returns -1 only at end of stream. With the default buffer, 5000 bytes might arrive as
      // 2048, 2048 and 904, though any chunk may be shorter.
      while ((count = bis.read(data, 0, bufferSize)) != -1) {
         bos.write(data, 0, count);
         total += count;
      }
      // Pushes bytes still held in the BufferedOutputStream through to os.
      bos.flush();
      return total;
   }

   public static int copy(InputStream is, ByteArray ba, int bufferSize)
      throws IOException, IllegalArgumentException {
      if (null == is)
         throw new IllegalArgumentException("Invalid input stream");
      if (null == ba)
         throw new IllegalArgumentException("Invalid byte array");
      if (0 >= bufferSize)
         bufferSize = BUFFER_SIZE;

      BufferedInputStream bis = null;

      if (is instanceof BufferedInputStream)
         bis = (BufferedInputStream) is;
      else
         bis = new BufferedInputStream(is);

      byte[] data = new byte[bufferSize];
      int count;
      int total = 0;
      while ((count = bis.read(data, 0, bufferSize)) != -1) {
         // count is passed so only the bytes read in this pass are added, not the stale rest of
         // the buffer.
         ba.append(data, count);
         total += count;
      }
      return total;
   }

   public static int copy(InputStream is, ByteArray ba) throws IOException,
      IllegalArgumentException {
      return copy(is, ba, BUFFER_SIZE);
   }
}

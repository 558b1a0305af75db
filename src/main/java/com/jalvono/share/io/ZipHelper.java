/*
 * Wraps java.util.zip to pack streams into zip archives and unpack archives into memory buffers or
 * into files under a directory. Each method steps through a ZipOutputStream or ZipInputStream one
 * entry at a time and hands that entry's bytes to StreamHelper.copy.
 */
package com.jalvono.share.io;

import com.jalvono.share.lang.StringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipHelper {
   public static final int BUFFER_SIZE = 2048;

   private ZipHelper() {
      // not instantiable
   }

   /**
    * names[i] names the entry for iss[i], so names needs at least as many elements as iss. The
    * inputs stay open, and the result is the ByteArrayOutputStream holding the archive.
    */
   public static OutputStream compress(InputStream[] iss, String[] names)
      throws IOException {
      OutputStream result = new ByteArrayOutputStream();
      ZipOutputStream zos = new ZipOutputStream(result);
      for (int i = 0; i < iss.length; ++i) {
         BufferedInputStream bis = new BufferedInputStream(iss[i]);
         ZipEntry entry = new ZipEntry(names[i]);
         zos.putNextEntry(entry);
         StreamHelper.copy(bis, zos);
         zos.closeEntry();
      }
      // finish writes the end of the archive without closing the ByteArrayOutputStream that the
      // caller reads.
      zos.finish();
      return result;
   }

   public static void compress(InputStream is, OutputStream os, String name)
      throws IOException {
      CheckedOutputStream cos = new CheckedOutputStream(os, new Adler32());
      ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(cos));
      BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
      ZipEntry entry = new ZipEntry(name);
      zos.putNextEntry(entry);
      StreamHelper.copy(bis, zos);
      bis.close();
      // Closing zos closes the whole chain down to os, just as closing bis closes is.
      zos.close();
   }

   public static OutputStream[] decompress(InputStream is) throws IOException {
      List result = new LinkedList();
      ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
      // getNextEntry moves to the next entry's data, and copy reads only until that entry ends.
      // Each buffer therefore holds exactly one entry, in archive order.
      while (null != zis.getNextEntry()) {
         OutputStream os = new ByteArrayOutputStream();
         BufferedOutputStream bos = new BufferedOutputStream(os);
         StreamHelper.copy(zis, bos);
         bos.flush();
         bos.close();
         result.add(os);
      }
      return (OutputStream[]) result.toArray(new OutputStream[result.size()]);
   }

   public static File[] decompress(InputStream is, String directory)
      throws IOException {
      List result = new LinkedList();
      ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
      // entries must stay inside the target directory
      File base = StringHelper.isEmpty(directory) ? new File(".") : new File(directory);
      // Canonical paths resolve ".." segments. The added trailing separator keeps a sibling such
      // as "/out2" from passing the prefix test for a base of "/out".
      String basePath = base.getCanonicalPath();
      if (!basePath.endsWith(File.separator))
         basePath += File.separator;
      ZipEntry entry = null;
      while (null != (entry = zis.getNextEntry())) {
         String name = entry.getName();
         File file;
         // When directory is empty, entries resolve against the working directory, which matches
         // the "." base used for the check.
         if (StringHelper.isEmpty(directory))
            file = new File(name);
         else
            file = new File(directory, name);
         // With directory "out", an entry "../x.txt" resolves outside "out/" and stops the whole
         // extraction with an IOException. Files written before that point remain on disk.
         if (!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("Zip entry outside target directory: " + name);
         // Directory entries only create folders and are left out of the returned array.
         if (entry.isDirectory()) {
            file.mkdirs();
            continue;
         }
         // Parents are created because an archive may list a file before its directory entry, or
         // without one.
         File parent = file.getParentFile();
         if (null != parent)
            parent.mkdirs();
         FileOutputStream os = new FileOutputStream(file);
         StreamHelper.copy(zis, os);
         os.flush();
         os.close();
         result.add(file);
      }
      return (File[]) result.toArray(new File[result.size()]);
   }
}

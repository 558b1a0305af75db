package com.jalvono.share.io;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;
import com.jalvono.share.util.CollectionHelper;
import com.jalvono.share.util.SysProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A helper class for general file functions
 */
public final class FileHelper {
    /*
     * Cached class object used for resource lookups
     */
    static Class fileHelperClass;

    /*
     * Only static methods: The default constructor is set private
     */
    private FileHelper () {
    }

    /**
     * Determines wether the name is an absolute path or not
     *
     * @param name possible absolute path
     * @return true or false
     */
    public static boolean isAbsolute (String name) {
        File file = null;
        try {
            // new File throws NullPointerException for a null name, so a null name yields false.
            file = new File (name);
        } catch (Exception ex) {
            return false;
        }
        return file.isAbsolute ();
    }

    /**
     * Appends two paths, inserting a separator if needed
     *
     * @param first  path
     * @param second path
     * @return The appended path
     * @see SysProperties#getFileSeparator()
     */
    public static String appendPath (String first, String second) {
        // An empty or null first returns second unchanged. When first is non-empty, second must
        // not be null.
        if (StringHelper.isEmpty (first)) {
            return second;
        }
        StringBuffer result = new StringBuffer ();
        result.append (first);
        boolean firstOK = first.endsWith (SysProperties.getFileSeparator ()) || first.endsWith ("/");
        boolean secondOK = second.startsWith (SysProperties.getFileSeparator ()) || second.startsWith ("/");
        if (!firstOK && !secondOK) {
            // The inserted separator follows the style of first: a backslash after index 0 selects
            // '\\', otherwise '/'. For example, "C:\\dir" + "f" gives "C:\\dir\\f" and "a/b" + "c"
            // gives "a/b/c". Separators are only added, never removed, so "a/" + "/b" gives
            // "a//b".
            if (0 < first.indexOf ("\\")) {
                result.append ("\\");
            } else {
                result.append ("/");
            }
        }
        result.append (second);
        return result.toString ();
    }

    /**
     * Reads a directory
     *
     * @param directory The directory to read
     * @param sorted    true if the file list should be sorted otherwise false
     * @return The files, or null if the directory can't be read
     */
    public static Collection listFiles (String directory, boolean sorted) {
        return listFiles (directory, (SmartFileFilter) null, sorted);
    }

    /**
     * Reads a directory
     *
     * @param directory The directory to read
     * @param filter    The filter
     * @param sorted    true if the file list should be sorted otherwise false
     * @return The files, or null if the directory can't be read
     */
    public static Collection listFiles (String directory, SmartFileFilter filter, boolean sorted) {
        Collection result = null;
        File file = new File (directory);
        // The cast picks the FilenameFilter overload of listFiles, so SmartFileFilter must be a
        // FilenameFilter. A null filter lists every entry.
        File[] files = null == filter ? file.listFiles () : file.listFiles ((FilenameFilter) filter);
        // files is null when the path is missing, is not a directory, or cannot be read; that null
        // is returned as is.
        if (null != files) {
            // The unsorted result is a fixed-size view of the array, so callers cannot add or
            // remove entries. The sorted one orders by File's natural ordering, which compares
            // pathnames.
            result = Arrays.asList (files);
            if (sorted) {
                result = new TreeSet (result);
            }
        }
        return result;
    }

    /**
     * Gives a new Properties object back
     *
     * @param name The filename or resource file
     * @return The Properties
     * @throws FileNotFoundException if file not found
     * @throws IOException           an I/O error occoured while reading from file/resource
     */
    public static Properties getPropertiesFromFile (String name) throws FileNotFoundException, IOException {
        return getPropertiesFromFile (name, null);
    }

    /**
     * Gives a new Properties object back
     *
     * @param name The filename or resource file
     * @return The Properties
     */
    public static Properties getPropertiesFromFileSafe (String name) {
        // Returns null when the name is not found or cannot be read.
        Properties p = null;
        try {
            p = getPropertiesFromFile (name);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return p;
    }

    /**
     * Gives a new Properties object back
     *
     * @param name     The filename or resource file
     * @param defaults The default properties
     * @return The Properties
     * @throws FileNotFoundException if file not found
     * @throws IOException           an I/O error occoured while reading from file/resource
     */
    public static Properties getPropertiesFromFile (String name, Properties defaults) throws FileNotFoundException, IOException {
        URL url = URLHelper.search (name);
        if (null == url) {
            throw new FileNotFoundException (new StringBuffer ().append ("Properties file '").append (name).append ("' not found!").toString ());
        }
        return getPropertiesFromURL (url, defaults);
    }

    /**
     * Gives a new Properties object back
     *
     * @param name     The filename or resource file
     * @param defaults The default properties
     * @return The Properties
     */
    public static Properties getPropertiesFromFileSafe (String name, Properties defaults) {
        // Returns null when the name is not found or cannot be read.
        Properties p = null;
        try {
            p = getPropertiesFromFile (name, defaults);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return p;
    }

    /**
     * Gives a new Properties object back
     *
     * @param url      The filename or resource file
     * @param defaults The default properties
     * @return The Properties
     * @throws IOException an I/O error occured
     */
    public static Properties getPropertiesFromURL (URL url, Properties defaults) throws IOException {
        Properties p = null;
        // Defaults are kept as a fallback chain, not merged: keys missing from the loaded file are
        // looked up in defaults at read time.
        if (null == defaults) {
            p = new Properties ();
        } else {
            p = new Properties (defaults);
        }
        // The stream is closed even when load fails.
        InputStream in = url.openStream ();
        try {
            p.load (in);
        } finally {
            in.close ();
        }
        return p;
    }

    /**
     * Gives a new Properties object back
     *
     * @param url      The filename or resource file
     * @param defaults The default properties
     * @return The Properties
     */
    public static Properties getPropertiesFromURLSafe (URL url, Properties defaults) {
        // A null url makes openStream throw NullPointerException, which is mapped to null like an
        // I/O error.
        try {
            return getPropertiesFromURL (url, defaults);
        } catch (IOException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Computes a path relative to a reference path.
     *
     * @param internPath path to compute
     * @param externPath reference path
     * @return the relative path
     * @see #computeRelativePath(URL,String,String)
     */
    public static String computeRelativePath (String internPath, String externPath) {
        return computeRelativePath (null, internPath, externPath);
    }

    /**
     * Computes a path relative to a reference path.
     *
     * @param baseURL    base url
     * @param internPath path to compute
     * @param externPath reference path
     * @return the relative path
     */
    public static String computeRelativePath (URL baseURL, String internPath, String externPath) {

        String subComputeLocation = null;
        String subExternLocation = "";

        if (externPath != null) {
            subComputeLocation = URLHelper.find (baseURL, externPath).toString ();
            if ((subComputeLocation.indexOf ("file:") > 0) && (subComputeLocation.indexOf ("file:/") < 0)) {
                subComputeLocation = new StringBuffer ().append ("file:/").append (subComputeLocation.substring ("file:".length (), subComputeLocation.length ())).toString ();
            }
        }

        try {

            subExternLocation = URLHelper.find (baseURL, internPath).toString ();
            if ((subExternLocation.indexOf ("file:") > 0) && (subExternLocation.indexOf ("file:/") < 0)) {
                subExternLocation = new StringBuffer ().append ("file:/").append (subExternLocation.substring ("file:".length (), subExternLocation.length ())).toString ();
            }

        } catch (Exception ex) {
            subExternLocation = internPath;
        }

        if (subComputeLocation == null) {
            subComputeLocation = URLHelper.find (baseURL, ".").toString ();
            subComputeLocation = subComputeLocation.substring (0, subComputeLocation.length () - 2);
        } else {
            // Keeps the common prefix of both locations, then cuts it back to its last separator
            // so it ends on a directory boundary. For example, ".../a/b/x.txt" against
            // ".../a/c/y.txt" gives ".../a".
            int maxsize = Math.min (subExternLocation.length (), subComputeLocation.length ());
            int i = 0;
            while ((i < maxsize) && (subExternLocation.charAt (i) == subComputeLocation.charAt (i))) {
                i++;
            }
            subComputeLocation = subComputeLocation.substring (0, i);
            if (subComputeLocation.lastIndexOf ('/') > 0) {
                subComputeLocation = subComputeLocation.substring (0, subComputeLocation.lastIndexOf ('/'));
            } else if (subComputeLocation.lastIndexOf ('\\') > 0) {
                subComputeLocation = subComputeLocation.substring (0, subComputeLocation.lastIndexOf ('\\'));
            }
        }
        // With no common prefix a relative path cannot be formed, so internPath is returned
        // unchanged.
        if (subComputeLocation.length () == 0) {
            return internPath;
        }

        if (subExternLocation == null) {
            subExternLocation = new StringBuffer ().append (subComputeLocation).append (internPath).toString ();
        }

        String subInput = URLHelper.find (baseURL, externPath).toString ();
        // The + 1 skips the separator after the prefix. In the example above, subInput becomes
        // "c/y.txt" and outPut becomes "b/x.txt".
        subInput = subInput.substring (subComputeLocation.length () + 1, subInput.length ());

        String outPut = subExternLocation.substring (subComputeLocation.length () + 1, subExternLocation.length ());

        int l = 0;

        // Each separator left in the reference path is one directory level to climb. In the
        // example, one '/' yields "../b/x.txt".
        for (int i = 0; i < subInput.length (); i++) {
            if ((subInput.charAt (i) == '/') || (subInput.charAt (i) == '\\')) {
                l++;
            }
        }

        while (l > 0) {
            outPut = new StringBuffer ().append ("../").append (outPut).toString ();
            l--;
        }

        return outPut;
    }

    /**
     * Read a file in byte format.
     *
     * @param file File read as a byte field.
     * @return The read element.
     * @throws IOException an I/O error occoured while reading from file/resource.
     */
    public static byte[] readBytes (File file) throws IOException {
        byte[] buf = new byte[(int) file.length ()];
        FileInputStream in = new FileInputStream (file);
        in.read (buf);
        in.close ();
        return buf;
    }

    /**
     * Gives back the extension of a file as string
     *
     * @param file    The file
     * @param withDot true if '.' should be included otherwise false
     * @return The extension of the file
     * @throws IOException an I/O error occoured while reading from file/resource
     */
    public static String getExtension (File file, boolean withDot) throws IOException {
        // The canonical path resolves relative names and links before the last name element is
        // taken.
        String filename = file.getCanonicalPath ();

        String fileSep = File.separator;
        int start = filename.lastIndexOf (fileSep);
        if (0 < start) {
            filename = filename.substring (start + 1);
        }

        int pos = filename.lastIndexOf ('.');
        // A dot at index 0 does not start an extension, so ".profile" yields null. For "a.tar.gz",
        // only "gz" (or ".gz") is returned.
        if (0 < pos) {
            return filename.substring (withDot ? pos : pos + 1);
        }

        return null;
    }

    /**
     * Gives back the extension of a file as string
     *
     * @param file    The file
     * @param withDot true if '.' should be included otherwise false
     * @return The extension of the file
     */
    public static String getExtensionSafe (File file, boolean withDot) {
        try {
            return getExtension (file, withDot);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gives back the full path as String
     *
     * @param file The file
     * @return The full path of the file
     */
    public static String getFullPath (File file) {
        try {
            return file.getCanonicalPath ();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gives back the basefilename of a file
     *
     * @param file The file
     * @return The filename of the file
     */
    public static String getFilename (File file) {
        String path = file.getAbsolutePath ();
        return getFilename (path);
    }

    /**
     * Gives back the filename of a path
     *
     * @param path The path
     * @return The filename of the path
     */
    public static String getFilename (String path) {
        // Look for the system file separator
        int pos = path.lastIndexOf (File.separatorChar);
        // The platform separator is tried first, and '/' only when the platform separator is not
        // found after index 0.
        if (0 < pos) {
            return path.substring (pos + 1);
        } else {
            // Look for/ position
            pos = path.lastIndexOf ("/");
            if (0 < pos) {
                return path.substring (pos + 1);
            }
        }
        return path;
    }

    /**
     * Gives back the directory of a file as string
     *
     * @param file The file
     * @return The directory of the file
     */
    public static String getDirectory (File file) {
        String path = file.getAbsolutePath ();
        return getDirectory (path);
    }

    /**
     * Gives back the directory of a path
     *
     * @param path The path
     * @return The directory of the path
     */
    public static String getDirectory (String path) {
        // Look for the system file separator
        int pos = path.lastIndexOf (File.separatorChar);
        // The platform separator is tried first, and '/' only when the platform separator is not
        // found after index 0. The separator itself is not part of the result.
        if (0 < pos) {
            return path.substring (0, pos);
        } else {
            // Look for/ position
            pos = path.lastIndexOf ("/");
            if (0 < pos) {
                return path.substring (0, pos);
            }
        }
        return path;
    }

    /**
     * Gives back the string of the filename without extension
     *
     * @param path The path
     * @return The filename without extension of the path
     */
    public static String getFilenameWithoutExtension (String path) {
        String filename = FileHelper.getFilename (path);
        int pos = filename.lastIndexOf ('.');
        // As with extensions, a leading dot is kept: ".bashrc" stays ".bashrc", and "a.b.c"
        // becomes "a.b".
        if (0 < pos) {
            return filename.substring (0, pos);
        }
        return filename;
    }

    /**
     * Filters a collections of files
     *
     * @param col    The list with The File objects
     * @param filter The filter
     * @return The filtered collection
     * @see java.io.File
     */
    public static Collection filterFiles (Collection col, SmartFileFilter filter) {
        // A null from CollectionHelper is passed through. Every element of col must be a File or
        // the cast fails.
        Collection result = CollectionHelper.createCollection (col);
        if (null == result) {
            return null;
        }

        Iterator it = col.iterator ();
        while (it.hasNext ()) {
            File file = (File) it.next ();
            if (filter.accept (file)) {
                result.add (file);
            }
        }

        return result;
    }

    /**
     * Determines wether a character is a file separator or not
     *
     * @param c the character
     * @return true if the character is a file separator character
     */
    public static boolean isFileSeparator (char c) {
        // '/' counts as a separator on every platform, in addition to the platform's own.
        return File.separatorChar == c || '/' == c;
    }

    /**
     * Computes the MD5 checksum of a file or, if not found, of a class path resource
     *
     * @param filename The file or resource name
     * @return The checksum as lower case hex string, or null if nothing was found
     * @throws Exception an error occured while reading
     */
    public static String getChecksum (String filename) throws Exception {
        InputStream fis = null;

        try {
            // The file system is tried first, and the class path only when no such file exists.
            fis = new FileInputStream (filename);
        } catch (FileNotFoundException exception) {
            fis = null;
        }

        if (fis == null) {
            try {
                Class c = FileHelper.fileHelperClass;

                if (c == null) {
                    // Yields the Class of FileHelper. It is cached in the static field so later
                    // lookups skip this step.
                    c = new FileHelper[0].getClass ().getComponentType ();
                    FileHelper.fileHelperClass = c;
                }

                // A name without a leading '/' is resolved relative to the package
                // com/jalvono/share/io; a leading '/' resolves from the class path root.
                fis = c.getResourceAsStream (filename);
            } catch (Exception t) {
                throw t;
            }
        }

        // Returns null when neither the file system nor the class path has the name.
        if (fis == null) {
            return null;
        }

        byte[] buffer = new byte[1024];
        MessageDigest md = MessageDigest.getInstance ("MD5");
        int numRead;

        // Reads until end of stream (-1); reads of zero bytes are skipped rather than passed to
        // the digest.
        do {
            numRead = fis.read (buffer);

            if (numRead > 0) {
                md.update (buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close ();
        byte[] digest = md.digest ();

        StringBuffer result = new StringBuffer ();

        for (int i = 0; i < digest.length; i++) {
            // Byte to two lowercase hex digits, high nibble first; the loop runs twice because
            // full is 0 and then 1. The & 0xf is needed because the byte is sign-extended before
            // >>>. For example, 0xA3 is -93, so >>> 4 gives 0x0FFFFFFA, masked to 10, which
            // becomes 'a' (97 + 0); the low nibble 3 becomes '3' (48 + 3), giving "a3".
            int hByte = (digest[i] >>> 4) & 0xf;
            int full = 0;

            do {
                if ((0 <= hByte) && (hByte <= 9)) {
                    result.append ((char) (48 + hByte));
                } else {
                    result.append ((char) (97 + (hByte - 10)));
                }

                hByte = digest[i] & 0xf;
            } while (full++ < 1);
        }

        return result.toString ();
    }

    /**
     * Reads a class path resource as string
     *
     * @param fileUrl The resource name
     * @return The content, or null if not found
     * @throws Exception an error occured while reading
     */
    public static String getAsString (String fileUrl) throws Exception {
        if (fileUrl == null) {
            return null;
        }

        Class c = FileHelper.fileHelperClass;

        if (c == null) {
            c = new FileHelper[0].getClass ().getComponentType ();
            FileHelper.fileHelperClass = c;
        }

        // A missing resource gives a null stream, which the overload turns into a null result. The
        // finally closes the stream even when reading fails.
        InputStream fileIS = c.getResourceAsStream (fileUrl);
        try {
            return getAsString (fileIS);
        } finally {
            if (fileIS != null) {
                fileIS.close ();
            }
        }
    }

    /**
     * Reads a stream byte by byte as string
     *
     * @param stream The stream
     * @return The content, or null if the stream is null
     * @throws Exception an error occured while reading
     */
    public static String getAsString (InputStream stream) throws Exception {
        if (stream == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer ();
        int c;

        // Each byte becomes the char with the same value (0 to 255), so only single-byte
        // ISO-8859-1 content keeps its characters.
        while ((c = stream.read ()) != -1) {
            sb.append ((char) c);
        }

        return sb.toString ();
    }

    /**
     * Writes a string into a file, creating the folder if needed
     *
     * @param folder   The folder
     * @param file     The file name
     * @param fileData The content
     * @throws Exception an error occured while writing
     */
    public static void writeString (String folder, String file, String fileData) throws Exception {
        if ((folder == null) || (file == null)) {
            // nothing to do
            return;
        }
        File folderFile = new File (folder);

        // mkdir creates only the last directory level, so the parent of folder must already exist
        // for the write to succeed.
        if (!folderFile.exists ()) {
            folderFile.mkdir ();
        }
        // FileWriter replaces any existing file and uses the platform default encoding.
        BufferedWriter out = new BufferedWriter (new FileWriter (new StringBuffer ().append (folder).append (File.separator).append (file).toString ()));
        out.write (fileData);
        out.close ();
    }

}

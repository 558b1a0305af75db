package com.jalvono.share.io;

import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Collection of helper methods regarding JAR files.
 *
 * @see java.util.jar.JarFile
 * @see java.util.jar.Attributes
 * @see java.util.jar.Attributes.Name
 */
public final class JarHelper {
    /**
     * Static field for log
     */
    private final static transient Logger LOGGER;
    /*
     * Cached class object used to create the logger
     */
    static Class jarHelperClass;

    static {
        // Obtains the JarHelper Class through an empty array's component type instead of a class
        // literal. A value already stored in the package-visible field is used as-is for the
        // logger.
        Class c = JarHelper.jarHelperClass;

        if (c == null) {
            c = new JarHelper[0].getClass ().getComponentType ();
            JarHelper.jarHelperClass = c;
        }

        LOGGER = Trace.getLogger (c);
    }

    /**
     * Private constructor
     */
    private JarHelper () {
    }

    /**
     * Gives back the version of the Manifest
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#MANIFEST_VERSION
     */
    public static String getManifestVersion (JarFile file) {
        // Like every single-attribute getter here, this goes through getAttribute. A jar whose
        // file name matches one of the special prefixes therefore answers from a named section or
        // from another source, not from the main attributes.
        return getAttribute (file, Attributes.Name.MANIFEST_VERSION.toString ());
    }

    /**
     * Gives back the version of the Manifest
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#MANIFEST_VERSION
     */
    public static String getManifestVersion (File file) {
        // The File overloads open and close the jar on each call. Reading several attributes from
        // one jar is cheaper through the JarFile overloads.
        return getAttribute (file, Attributes.Name.MANIFEST_VERSION.toString ());
    }

    /**
     * Returns the information which tool was creating the entry.
     *
     * @param file The jar file
     * @return The attribute value
     */
    public static String getCreatedBy (JarFile file) {
        return getAttribute (file, "Created-By");
    }

    /**
     * Returns the information which tool was creating the entry.
     *
     * @param file The jar file
     * @return The attribute value
     */
    public static String getCreatedBy (File file) {
        return getAttribute (file, "Created-By");
    }

    /**
     * Returns the version of the package signature standard.
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#SIGNATURE_VERSION
     */
    public static String getSignatureVersion (JarFile file) {
        return getAttribute (file, Attributes.Name.SIGNATURE_VERSION.toString ());
    }

    /**
     * Returns the version of the package signature standard.
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#SIGNATURE_VERSION
     */
    public static String getSignatureVersion (File file) {
        return getAttribute (file, Attributes.Name.SIGNATURE_VERSION.toString ());
    }

    /**
     * Returns the class path.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#CLASS_PATH
     */
    public static String getClassPath (JarFile file) {
        return getAttribute (file, Attributes.Name.CLASS_PATH.toString ());
    }

    /**
     * Returns the class path.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#CLASS_PATH
     */
    public static String getClassPath (File file) {
        return getAttribute (file, Attributes.Name.CLASS_PATH.toString ());
    }

    /**
     * The application entry point (the fully qualified name of the class with the public static void main(String[] args) method which
     * is the start-up class for the JAR's application).
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#MAIN_CLASS
     */
    public static String getMainClass (JarFile file) {
        return getAttribute (file, Attributes.Name.MAIN_CLASS.toString ());
    }

    /**
     * The application entry point (the fully qualified name of the class with the public static void main(String[] args) method which
     * is the start-up class for the JAR's application).
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#MAIN_CLASS
     */
    public static String getMainClass (File file) {
        return getAttribute (file, Attributes.Name.MAIN_CLASS.toString ());
    }

    /**
     * Implementation title.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_TITLE
     */
    public static String getImplementationTitle (JarFile file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_TITLE.toString ());
    }

    /**
     * Implementation title.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_TITLE
     */
    public static String getImplementationTitle (File file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_TITLE.toString ());
    }

    /**
     * Implementation version.
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_VERSION
     */
    public static String getImplementationVersion (JarFile file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_VERSION.toString ());
    }

    /**
     * Implementation version.
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_VERSION
     */
    public static String getImplementationVersion (File file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_VERSION.toString ());
    }

    /**
     * Implementation version.
     *
     * @param mf The jar Manifest
     * @return The version
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_VERSION
     */
    public static String getImplementationVersion (Manifest mf) {
        // Reads the main section only, with none of the file-name based handling of the JarFile
        // overloads. A null manifest throws NullPointerException.
        Attributes attribs = mf.getMainAttributes ();
        return attribs.getValue (Attributes.Name.IMPLEMENTATION_VERSION.toString ());
    }

    /**
     * Organization that maintains the implementation.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_VENDOR
     */
    public static String getImplementationVendor (JarFile file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_VENDOR.toString ());
    }

    /**
     * Organization that maintains the implementation.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_VENDOR
     */
    public static String getImplementationVendor (File file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_VENDOR.toString ());
    }

    /**
     * Organization identification.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_VENDOR_ID
     */
    public static String getImplementationVendorId (JarFile file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_VENDOR_ID.toString ());
    }

    /**
     * Organization identification.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_VENDOR_ID
     */
    public static String getImplementationVendorId (File file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_VENDOR_ID.toString ());
    }

    /**
     * Implementation URL.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_URL
     */
    public static String getImplementationURL (JarFile file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_URL.toString ());
    }

    /**
     * Implementation URL.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#IMPLEMENTATION_URL
     */
    public static String getImplementationURL (File file) {
        return getAttribute (file, Attributes.Name.IMPLEMENTATION_URL.toString ());
    }

    /**
     * Specification title.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#SPECIFICATION_TITLE
     */
    public static String getSpecificationTitle (JarFile file) {
        return getAttribute (file, Attributes.Name.SPECIFICATION_TITLE.toString ());
    }

    /**
     * Specification title.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#SPECIFICATION_TITLE
     */
    public static String getSpecificationTitle (File file) {
        return getAttribute (file, Attributes.Name.SPECIFICATION_TITLE.toString ());
    }

    /**
     * Specification version.
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#SPECIFICATION_VERSION
     */
    public static String getSpecificationVersion (JarFile file) {
        return getAttribute (file, Attributes.Name.SPECIFICATION_VERSION.toString ());
    }

    /**
     * Specification version.
     *
     * @param file The jar file
     * @return The version
     * @see java.util.jar.Attributes.Name#SPECIFICATION_VERSION
     */
    public static String getSpecificationVersion (File file) {
        return getAttribute (file, Attributes.Name.SPECIFICATION_VERSION.toString ());
    }

    /**
     * Specification vendor.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#SPECIFICATION_VENDOR
     */
    public static String getSpecificationVendor (JarFile file) {
        return getAttribute (file, Attributes.Name.SPECIFICATION_VENDOR.toString ());
    }

    /**
     * Specification vendor.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#SPECIFICATION_VENDOR
     */
    public static String getSpecificationVendor (File file) {
        return getAttribute (file, Attributes.Name.SPECIFICATION_VENDOR.toString ());
    }

    /**
     * Sealed attribute.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#SEALED
     */
    public static String getSealed (JarFile file) {
        return getAttribute (file, Attributes.Name.SEALED.toString ());
    }

    /**
     * Sealed attribute.
     *
     * @param file The jar file
     * @return The attribute value
     * @see java.util.jar.Attributes.Name#SEALED
     */
    public static String getSealed (File file) {
        return getAttribute (file, Attributes.Name.SEALED.toString ());
    }

    /**
     * Reads an attribute from the manifest of a jar file
     *
     * @param file      The jar file
     * @param attribute The attribute name
     * @return The attribute value
     */
    public static String getAttribute (File file, String attribute) {
        // If opening fails, the error is only logged and null is passed on. The overload below
        // then fails inside its catch-all, logs an unknown error and returns null, so callers
        // never see the IOException.
        JarFile jarFile = null;
        try {
            jarFile = new JarFile (file);
        } catch (IOException ioe) {
            JarHelper.LOGGER.warn ("Error with Jar file", ioe);
        }

        // Closing in finally releases the jar on every return path, including the early returns of
        // the special-case branches.
        try {
            return getAttribute (jarFile, attribute);
        } finally {
            if (null != jarFile) {
                try {
                    jarFile.close ();
                } catch (IOException ioe) {
                    JarHelper.LOGGER.warn ("Error with Jar file", ioe);
                }
            }
        }
    }

    /**
     * Reads an attribute from the manifest of a jar file
     *
     * @param jarFile   The jar file
     * @param attribute The attribute name
     * @return The attribute value
     */
    public static String getAttribute (JarFile jarFile, String attribute) {
        // Every failure path ends in null rather than an exception: a missing manifest, a missing
        // section or a missing attribute.
        String result = null;

        try {
            Manifest mf = jarFile.getManifest ();

            if (null == mf) {
                JarHelper.LOGGER.warn (new StringBuffer ().append ("No manifest in JAR: ").append (jarFile.getName ()).toString ());

                return null;
            }

            Attributes attribs = null;
            String fileName = jarFile.getName ();
            // Strips the directory, trying a backslash first and a slash only when no backslash is
            // found. Example: "C:\lib\log4j-1.2.jar" gives "log4j-1.2.jar". Because of the 0 < pos
            // test, a separator at index 0 is left in place.
            int pos = fileName.lastIndexOf ("\\");

            if (0 < pos) {
                fileName = fileName.substring (pos + 1);
            } else {
                pos = fileName.lastIndexOf ("/");

                if (0 < pos) {
                    fileName = fileName.substring (pos + 1);
                }
            }

            // Prefix matches on the bare file name choose where the value comes from. For these
            // jars the attribute is read from a named per-entry section instead of the main
            // section. A missing section gives null with a warning below.
            if (fileName.startsWith ("log4j")) {
                attribs = mf.getAttributes ("org/apache/log4j/");
            } else if (fileName.startsWith ("relaxngDatatype")) {
                attribs = mf.getAttributes ("org/relaxng/datatype");
            } else if (fileName.startsWith ("serp")) {
                attribs = mf.getAttributes ("serp");
            } else if (fileName.startsWith ("xalan")) {
                attribs = mf.getAttributes ("org/apache/xalan");
            } else if (fileName.startsWith ("xml-apis")) {
                attribs = mf.getAttributes ("org/apache/xmlcommons/Version");
            } else if (fileName.startsWith ("isorelax") || fileName.startsWith ("msv") || fileName.startsWith ("xsdlib")) {
                // Answers from a "version" resource bundle on the class path, ignoring both the
                // jar and the requested attribute. A missing bundle or key ends in the catch-all
                // and yields null.
                ResourceBundle rb = ResourceBundle.getBundle ("version");
                return rb.getString ("version");
            } else if (fileName.startsWith ("junit")) { // get the JUnit version in a special way
                // Takes the version from the first directory entry named "junit" plus a suffix,
                // ignoring the requested attribute. Example: "junit3.8.1/" gives "3.8.1". The '/'
                // check skips "junit/". Without a match, attribs stays null and null is returned.
                Enumeration e = jarFile.entries ();

                while (e.hasMoreElements ()) {
                    JarEntry je = (JarEntry) e.nextElement ();
                    int pos2 = "junit".length ();
                    String jeName = je.getName ();
                    if (je.isDirectory () && jeName.startsWith ("junit") && ('/' != jeName.charAt (pos2)) && (jeName.length () > pos2 + 1)) {
                        String version = jeName.substring (pos2);
                        int len = version.length ();
                        if ('/' == version.charAt (len - 1)) {
                            version = version.substring (0, len - 1);
                        }

                        return version;
                    }
                }
            } else if (fileName.startsWith ("wrapper")) {
                // The wrapper and xerces versions come from classes reachable by this class
                // loader, not from the jar being read. The attribute name is ignored.
                return ClassHelper.callStaticStringMethod ("org.tanukisoftware.wrapper.WrapperManager", "getVersion");
            } else if (fileName.startsWith ("xerces")) {
                return ClassHelper.getStaticStringField ("org.apache.xerces.impl.Version", "fVersion");
            } else {
                attribs = mf.getMainAttributes ();
            }

            // attribs is null here only after a named-section lookup that found nothing, or after
            // the junit branch found no matching entry.
            if (null == attribs) {
                JarHelper.LOGGER.warn (new StringBuffer ().append ("No attributes for '").append (attribute).append ("' in JAR: ").append (jarFile.getName ()).toString ());
            } else {
                result = attribs.getValue (attribute);
            }
        } catch (IOException ioe) {
            JarHelper.LOGGER.warn ("Error with Jar file", ioe);
        } catch (Exception ex) {
            // Runtime failures are caught as well, such as a missing resource bundle or a null
            // JarFile, so this method never throws.
            JarHelper.LOGGER.warn ("Unknown error", ex);
        }

        return result;
    }

    /**
     * Reads the classes from the Jar
     *
     * @param jar the Jar file
     * @return The classes as list
     * @throws IOException an I/O error occured
     */
    public static List getClasses (File jar) throws IOException {
        // Returns class names in jar entry order, converted from entry paths. Example:
        // "com/x/Foo$Bar.class" gives "com.x.Foo$Bar", so nested classes keep the '$'. Only
        // ".class" entries are listed. An open failure throws IOException.
        List result = new LinkedList ();
        JarFile jarFile = new JarFile (jar);
        try {
        for (Enumeration e = jarFile.entries (); e.hasMoreElements (); ) {
            ZipEntry ze = (ZipEntry) e.nextElement ();
            String entryName = ze.getName ();
            if (entryName.endsWith (".class")) {
                // cut extension
                int pos = entryName.lastIndexOf ('.');
                // pos is 0 only for an entry named exactly ".class", which is then kept unchanged.
                if (0 < pos) {
                    entryName = entryName.substring (0, pos);
                }

                // A leading slash would otherwise become a leading dot in the class name.
                if (entryName.startsWith ("/")) {
                    entryName = entryName.substring (1);
                }

                // replace "/" with "."
                String className = entryName.replace ('/', '.');

                result.add (className);
            }
        }
        } finally {
            // Closing in finally releases the jar even when enumeration fails.
            jarFile.close ();
        }

        return result;
    }
}

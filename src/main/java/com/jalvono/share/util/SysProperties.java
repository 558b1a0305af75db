package com.jalvono.share.util;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * This class is just a wrapper for the <code>System.getProperties()</code> method, so on-the-fly addiotions and modifications to the properties are reflected in methods of this class.
 */
public class SysProperties {

    public SysProperties() {
        getProperties();
    }

    /* Code and instance methods below */

    private void getProperties() {
        // System.getProperties() returns the live JVM property set, so setProperty and addProperty
        // on this instance change properties seen by the whole process.
        sProps = System.getProperties();
    }

    /**
     * Constructor used in conjunction with a standalone Properties object.
     * 
     * @param props standalone Properties object
     */
    public SysProperties(Properties props) {
        // Only the entries of props are copied; defaults chained inside props are not, and later
        // changes here never reach props or System.
        sProps = new Properties();
        sProps.putAll(props);
    }

    /**
     * Dump system properties into given Log object
     * 
     * @param aLog Logger object (or null if 'System.out')
     * @param orderedDump if 'true', dump properties sorted by key
     */
    public void dumpProperties(Logger aLog, boolean orderedDump) {
        Map propsMap = null;
        // TreeMap sorts keys in natural String order; HashMap order is unspecified.
        if (orderedDump) {
            // dump in a sorted or ordered fashion...
            propsMap = new TreeMap();
        }
        else {
            // dump in an unordered fashion...
            propsMap = new HashMap();
        }
        // Keys are cast to String, so a non-String key in the property set throws
        // ClassCastException.
        Iterator it = sProps.keySet().iterator();
        while (it.hasNext()) {
            String propName = (String) it.next();
            String propValue = sProps.getProperty(propName);
            propsMap.put(propName, propValue);
        }
        it = propsMap.keySet().iterator();
        while (it.hasNext()) {
            String propName = (String) it.next();
            String propValue = (String) propsMap.get(propName);
            // With no logger each line goes to System.out, otherwise to aLog.debug, formatted as
            // "name: value".
            if (null == aLog)
                System.out.println(new StringBuffer().append(propName).append(": ").append(propValue).toString());
            else
                aLog.debug(new StringBuffer().append(propName).append(": ").append(propValue).toString());
        }
    }

    /**
     * Dump system properties into given Log object.
     * 
     * @param props Properties to dump
     * @param aLog Logger object (or null if 'System.out')
     * @param orderedDump if 'true', dump properties sorted by key
     */
    public static void dumpProperties(Properties props, Logger aLog, boolean orderedDump) {
        // Dumps a copy of props, so the caller's object is only read.
        SysProperties sp = new SysProperties(props);
        sp.dumpProperties(aLog, orderedDump);
    }

    /**
     * Get the value of the property specified by the given key.
     * 
     * @return the property value;
     */
    public String getProperty(String key) {
        return sProps.getProperty(key);
    }

    /**
     * Set a property of the given key to a specified value.
     * 
     * @return the property value;
     */
    public String setProperty(String key, String value) {
        sProps.setProperty(key, value);
        // Returns the value read back after the set; Properties rejects a null key or value with
        // NullPointerException.
        return sProps.getProperty(key);
    }

    /**
     * Prepend a property of the given key with specified value followed by 'path.separator'. Use extreme caution! This method is only valid for adding to the 'java.ext.dirs' or 'java.library.path' properties.
     * 
     * @return the property value;
     */
    public String addProperty(String key, String value) {
        // The separator comes from the wrapped properties, not File.pathSeparator, so a standalone
        // set must carry path.separator itself.
        String separator = getProperty("path.separator");
        return addProperty(key, value, separator);
    }

    /**
     * Prepend a property of the given key with specified value followed by the specified separator. Use extreme caution! This method is only valid for adding to properties which use a separator consistent with 'path.separator'.
     * 
     * @return the property value;
     */
    public String addProperty(String key, String value, String separator) {
        String prop = getProperty(key);
        // Prepends the value: key value "/usr/lib", value "/opt/lib" and separator ":" give
        // "/opt/lib:/usr/lib".
        prop = new StringBuffer().append(value).append(separator).append(prop).toString();
        return setProperty(key, prop);
    }

    /**
     * Return a string naming the current Java Virtual Machine
     * 
     * @return Version Name
     */
    public static String getJavaVersion() {
        SysProperties sp = new SysProperties();
        return new StringBuffer().append(sp.getProperty("java.vm.name")).append(" ").append(sp.getProperty("java.vm.version")).toString();
    }

    /**
     * Return the version of the current Java runtime
     * 
     * @return Version Number (as an object)
     */
    public static VersionNumber getJavaVersionNumber() {
        SysProperties sp = new SysProperties();
        String javaVersion = sp.getProperty("java.version");
        // For example "1.6.0_45" becomes "1.6.0"; an underscore at position 0 is left in place.
        int pos = javaVersion.indexOf("_"); // Strip update suffix (if existing)
        if (0 < pos)
            javaVersion = javaVersion.substring(0, pos);
        return new VersionNumber(javaVersion);
    }

    /**
     * Return a string describing the current Java Virtual Machine
     * 
     * @return Version Information
     */
    public static String getJavaInfo() {
        SysProperties sp = new SysProperties();
        return new StringBuffer().append(sp.getProperty("java.vm.name")).append(" ").append(sp.getProperty("java.vm.version")).append(" (").append(sp.getProperty("java.vm.vendor")).append("; ").append(sp.getProperty("java.vm.info")).append(")").toString();
    }

    /**
     * Return a string naming the current platform
     * 
     * @return Platform Name
     */
    public static String getJavaPlatform() {
        SysProperties sp = new SysProperties();
        String result = new StringBuffer().append(sp.getProperty("os.name")).append(" ").append(sp.getProperty("os.version")).toString();
        String patchLevel = System.getProperty("sun.os.patch.level"); // Sun Java patch level (if available)
        if (!StringHelper.isEmpty(patchLevel))
            result = new StringBuffer().append(result).append(" ").append(patchLevel).toString();
        return result;
    }

    /**
     * Return the current 'file.separater' in string format
     * 
     * @return The file separater in string format
     */
    public static String getFileSeparator() {
        // File.separator and the related fields are fixed when File is loaded; setting
        // file.separator or path.separator later does not change what these methods return.
        return File.separator;
    }

    /**
     * Return the current 'file.separater' in character format
     * 
     * @return The file separater in character format
     */
    public static char getFileSeparatorChar() {
        return File.separatorChar;
    }

    /**
     * Returns the current 'path.separater' in string format
     * 
     * @return The path separater in string format
     */
    public static String getPathSeparator() {
        return File.pathSeparator;
    }

    /**
     * Return the current 'path.separater' in character format
     * 
     * @return The path separater in character format
     */
    public static char getPathSeparatorChar() {
        return File.pathSeparatorChar;
    }

    /**
     * Return the current 'user.dir'
     * 
     * @return The user working directory
     */
    public static String getUserDir() {
        // Read from System directly, so a standalone Properties instance has no effect here.
        return System.getProperty("user.dir");
    }

    /* Internal elements */

    private Properties sProps = null; // Wrapped properties
}

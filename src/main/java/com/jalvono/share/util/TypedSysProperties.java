package com.jalvono.share.util;

import com.jalvono.share.lang.ClassHelper;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * TypedSysProperties functions in the same manner as TypedProperties with the
 * addition that calls to 'getProperty' search first the System properties
 * (ie, System.getProperty(name)) for a value and then the typed properties.
 *
 */
public class TypedSysProperties extends TypedProperties
{

    /**
     * Both getProperty methods intercept this key and answer it from getTmpDir, so a value stored
     * under it in the typed properties is never returned.
     */
    public static final String PROP_TMPDIR = "java.io.tmpdir";

    /**
     * Invokes Properties to create system-based properties.
     */
    public TypedSysProperties ()
    {
        super();
    }


    /**
     * A default set of properties to load.
     */
    public TypedSysProperties (Properties defaultProperties)
    {
        super(defaultProperties);
    }


    /**
     * This CTOR reads the contents of the specified file and makes them
     * available to the TypedSysProperties.
     *
     * @param file specifies a properties file
     *
     * @throws IOException if the specified file cannot be read
     */
    public TypedSysProperties (File file) throws IOException
    {
        super(loadProperties(null, file));
    }


    /**
     * Allows a property to be retrieved via the System properties - if the
     * property does not exist there, the typed properties are searched and
     * the default is returned if not found. If the key is 'java.io.tmpdir',
     * the temp directory from {@link #getTmpDir()} is returned.
     *
     * @param key          property name
     * @param defaultValue property value if name not found
     *
     * @return the value associated with the property, or the default value if
     *         no such value has been set.
     */
    @Override
    public String getProperty (String key, String defaultValue)
    {
        String rc;
        // The temp directory bypasses the system and typed lookups and ignores defaultValue, so
        // callers always get the path with a trailing separator.
        if (key.equals(PROP_TMPDIR))
        {
            rc = getTmpDir();
        }
        else
        {
            rc = null;
            // System.getProperty throws for an empty key or when a security manager denies the
            // read; either way the lookup falls through to the typed properties.
            try
            {
                rc = System.getProperty(key);
            }
            catch (Exception e)
            {
                // Ignore the exception
            }

            // A system value takes precedence over the typed one, so a -D option on the command
            // line overrides what was loaded from a file.
            if (rc == null)
                rc = super.getProperty(key, defaultValue);
            else
                trcMsg("Read " + key + " with system value '" + rc + "'");
        }

        return rc;
    }


    /**
     * Allows a property to be retrieved via the System properties - if the
     * property does not exist there, the typed properties are searched. If
     * the key is 'java.io.tmpdir', the temp directory from
     * {@link #getTmpDir()} is returned.
     *
     * @param key property name
     *
     * @return the value associated with the property, or null if no such
     *         value has been set.
     */
    public String getProperty (String key)
    {
        String rc;
        if (key.equals(PROP_TMPDIR))
        {
            rc = getTmpDir();
        }
        else
        {
            rc = null;
            try
            {
                rc = System.getProperty(key);
            }
            catch (Exception e)
            {
                // Ignore the exception
            }

            if (rc == null)
                rc = super.getProperty(key);
            else
                trcMsg("Read " + key + " with system value '" + rc + "'");
        }

        return rc;
    }


    /**
     * Returns the system property for the temp directory or if not found the
     * user's home directory.
     *
     * The returned value will always have a trailing File.separator.
     */
    public static String getTmpDir ()
    {
        String dflt = "." + File.separator;
        try
        {
            // A security manager may refuse to read user.home; the "./" fallback then keeps the
            // result relative to the working directory.
            dflt = System.getProperty("user.home");
        }
        catch (SecurityException e)
        {
            dflt = "." + File.separator;
        }
        return getTmpDir(dflt);
    }


    /**
     * Returns the system property for the temp directory or if not found passed
     * default.
     *
     * The returned value will always have a trailing File.separator.
     */
    public static String getTmpDir (String defaultDir)
    {
        String rc = defaultDir;
        try
        {
            // "/tmp" becomes "/tmp/". If reading the property is refused, defaultDir is returned
            // as given, with no separator added; if defaultDir is null and the property is unset,
            // endsWith throws and null is returned.
            rc = System.getProperty("java.io.tmpdir", defaultDir);
            if (!rc.endsWith(File.separator))
                rc += File.separator;
        }
        catch (Exception e)
        {
            // Ignore the exception
        }
        return rc;
    }


    /**
     * Returns the system-dependent path in the specified propertyName property,
     * replacing any of the variables:
     * <ul>
     * <li>$TMP - replaced with the value of the system property
     * <code>java.io.tmpdir</code></li>
     * </ul>
     *
     * @param name         the property name containing the path
     * @param defaultValue the default value
     * @param root         the root directory
     * @param home         the home directory
     *
     * @see com.jalvono.share.util.TypedProperties#getPath(String, String,
     * String, String)
     */
    public String getPath (String name, String defaultValue, String root,
                           String home)
    {
        String rc = super.getPath(name, defaultValue, root, home);

        // Substitution runs after the superclass has resolved the path, and a null result is
        // passed through unchanged.
        if (rc != null)
            rc = replace(rc, "$TMP", getTmpDir());

        return rc;
    }


    /**
     * Returns true if the running JVM is Java 2 or higher.
     *
     * @return true if the running JVM is Java 2 or higher
     */
    public static boolean isJava2 ()
    {
        // java.lang.Package first appeared in Java 2, so being able to load it identifies that
        // level or later.
        return ClassHelper.canLoadClass("java.lang.Package");
    }


    /**
     * Returns the RCS Id from the class.
     *
     * @return the RCS Id from the file
     */
    @Override
    public String getRCSId ()
    {
        return getClassRCSId();
    }


    /**
     * Returns the RCS Id from the class.
     *
     * @return the RCS Id from the file
     */
    public static String getClassRCSId ()
    {
        return "$Id: TypedSysProperties.java,v 34.2 2007/08/23 17:16:08 dev Exp $";
    }
}

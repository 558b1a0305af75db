package com.jalvono.share.util;

import com.jalvono.share.enums.PropertyEnum;
import com.jalvono.share.trace.Trace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Properties;

/**
 * Provides a <code>TypedProperties</code> object with convenience support for
 * the extraction of any type of property from the <code>Properties</code>
 * hashtable, providing a default value if necessary, and support for
 * type-specific assignment of properties into the <code>Properties</code>
 * hashtable.
 * 
 * <p>
 * For instance, the <code>Properties</code> class allows one to access a numeric
 * property like the following:
 * 
 * <pre>
 *    Properties someProps;
 *    Object o = someProps.get(&quot;my.int.property&quot;);
 *    String s = o.toString();
 *    int i = Integer.parseInt(s);
 * </pre>
 * 
 * Using a <code>TypedProperties</code> object, this can be re-written as
 * follows:
 * 
 * <pre>
 * 	TypedProperties someOtherProps;
 * 	    int i = someOtherProps.getInteger(&quot;my.int.property&quot;, 0);
 * </pre>
 * 
 * Additional support methods are there to boolean, byte, short, long, float,
 * and double properties as well. You can also save these properties back into
 * the table using the methods prefixed with <i>put</i>. For example, saving
 * the property value from the example above using a <code>TypedProperties</code>
 * object can be performed as follows:
 * 
 * <pre>
 *       someOtherProps.putInteger (&quot;my.int.property&quot;, 100);
 * </pre>
 * 
 * <p>
 * Pre-defined properties are specified using the <code>PropertyEnum</code>
 * class which defines the property names and types, and implements two
 * additional overloaded forms of <i>getXXX(...)</i> and <i>putXXX(...)</i>
 * which correspond to the supported types.
 * 
 * <p>
 * Lastly, you can route properties to this object like a chain by specifying an
 * optional <code>Properties</code> object as the next in the chain when
 * constructing a TypedProperties object. Any properties which are not found in
 * this <code>TypedProperties</code> object will just be passed up the
 * inheritence chain to the parent object, whose property can be anywhere in a
 * nested-heirarchial chain of properties (which must all be derived from the
 * Properties class in order to be richer than the simple Java Properties. class
 * that this class is built on.
 * <p>
 * In this way, the heirarchial access to properties can extend from those that
 * are critical, to those that are application or user specific, or file
 * specific, etc...
 */
public class TypedProperties extends Properties {
    //============= static constants <private> ====================

    private static final String ENV_APPDATA = "APPDATA";

    private static final String VAR_APPDATA = "$APPDATA";

    private static final String VAR_HOME = "$HOME";

    private static final String VAR_ROOT = "$ROOT";

    private static final String XML_SUFFIX = ".xml";

    //============= static methods <public> =======================

    /**
     * Loads property values from the specified file into
     * the optional <code>p</code> <code>Properties</code>. If the specified
     * file is not found or cannot be opened, this method just quietly returns.
     * <p>
     * Note: This is otherwise the same as
     * <code>loadProperties(p, file, false)</code>.
     * 
     * @param p
     *            the optional <code>Properties</code> object that will have
     *            the loaded properties added into, and returned. This may be
     *            null, in which case a new <code>Properties</code> object
     *            will be created to hold the loaded properties.
     * @param file
     *            the file from which the properties are loaded.
     * @return the loaded properties from the specified file. This is either the
     *         <code>p</code>, if that <code>Properties</code> object was
     *         specified, or if <code>null</code> is specified, a new
     *         <code>Properties</code> object holding all the loaded
     *         properties.
     * @exception IOException
     *                if the specified file exists but could not be opened for
     *                reading properties from it.
     * @see loadProeprties(Properties, File, boolean)
     */
    public static Properties loadProperties(Properties p, File file)
            throws IOException {
        // With mustExist false, a missing file returns p unchanged, or an empty Properties when p
        // is null.
        return loadProperties(p, file, false);
    }

    /**
     * Loads property values from the specified URL into
     * the optional <code>p</code> <code>Properties</code>. If the specified
     * URL cannot be opened, this method just quietly returns.
     * <p>
     * Note: If a path ends with the XML suffix, then it is assumed to be
     * usable with <code>loadFromXML()</code>, otherwise it is assumed to be
     * usable with the old <code>load()</code> method of <code>Properties</code>.
     * 
     * @param p
     *            the optional <code>Properties</code> object that will have
     *            the loaded properties added into, and returned. This may be
     *            null, in which case a new <code>Properties</code> object
     *            will be created to hold the loaded properties.
     * @param url
     *            the URL from which the properties are loaded.
     * @return the loaded properties from the specified URL. This is either the
     *         <code>p</code>, if that <code>Properties</code> object was
     *         specified, or if <code>null</code> is specified, a new
     *         <code>Properties</code> object holding all the loaded
     *         properties.
     * @exception IOException
     *                declared for callers; read errors are traced and ignored.
     */
    public static Properties loadProperties(Properties p, URL url)
            throws IOException {
        return loadProperties(p, url, false);
    }

    /**
     * Loads property values from the specified file into
     * the optional <code>p</code> <code>Properties</code>. If the specified
     * file is not found or cannot be opened, then the <code>mustExist</code>
     * parameter specifies whether this is an error.
     * 
     * @param p
     *            the optional <code>Properties</code> object that will have
     *            the loaded properties added into, and returned. This may be
     *            null, in which case a new <code>Properties</code> object
     *            will be created to hold the loaded properties.
     * @param file
     *            the file from which the properties are loaded.
     * @param mustExist
     *            If <code>true</code>, an <code>IOException</code> will be
     *            thrown if the specified properties file does not exist or can
     *            not be used. If <code>false</code>, then the specified
     *            properties file is optional, and it can still be used even if
     *            the properties file does not exist or is not specified.
     * @return the loaded properties from the specified file. This is either the
     *         <code>p</code>, if that <code>Properties</code> object was
     *         specified, or if <code>null</code> is specified, a new
     *         <code>Properties</code> object holding all the loaded
     *         properties.
     * @exception IOException
     *                if the specified file exists but could not be opened for
     *                reading properties from it.
     * @see loadProeprties(Properties, File)
     */
    public static Properties loadProperties(Properties p, File file,
            boolean mustExist) throws IOException {
        Trace.enter(TypedProperties.class, "loadProperties", "file=" + file);

        // Loaded entries are merged into the given p, and keys already present are overwritten by
        // the loaded values.
        if (p == null) {
            p = new Properties();
        }
        try {
            // Only a file that cannot be found or opened is tolerated. A malformed file throws
            // from load or loadFromXML whatever mustExist says.
            FileInputStream fis = new FileInputStream(file);

            // XML files are read with loadFromXML, all others with load
            if (file.getName().endsWith(XML_SUFFIX)) {
                p.loadFromXML(fis);
            } else {
                p.load(fis);
            }
            fis.close();
        } catch (FileNotFoundException e) {
            if (mustExist) {
                Trace.leave(TypedProperties.class, "loadProperties", e);
                throw e;
            } else {
                Trace.trcMsg(TypedProperties.class, "File " + file
                        + " not found");
            }
        }
        Trace.leave(TypedProperties.class, "loadProperties", "");
        return p;
    }

    /**
     * Loads property values from the specified URL into
     * the optional <code>p</code> <code>Properties</code>. If the specified
     * URL cannot be opened or read, then the <code>mustExist</code>
     * parameter specifies whether this is an error.
     * <p>
     * Note: If a path ends with the XML suffix, then it is assumed to be
     * usable with <code>loadFromXML()</code>, otherwise it is assumed to be
     * usable with the old <code>load()</code> method of <code>Properties</code>.
     * 
     * @param p
     *            the optional <code>Properties</code> object that will have
     *            the loaded properties added into, and returned. This may be
     *            null, in which case a new <code>Properties</code> object
     *            will be created to hold the loaded properties.
     * @param url
     *            the URL from which the properties are loaded.
     * @param mustExist
     *            If <code>true</code>, an <code>IOException</code> will be
     *            thrown if the specified properties URL does not exist or can
     *            not be used. If <code>false</code>, then the specified
     *            properties URL is optional, and it can still be used even if
     *            the properties URL does not exist or is not specified.
     * @return the loaded properties from the specified URL. This is either the
     *         <code>p</code>, if that <code>Properties</code> object was
     *         specified, or if <code>null</code> is specified, a new
     *         <code>Properties</code> object holding all the loaded
     *         properties.
     * @exception IOException
     *                if <code>mustExist</code> is set and the properties could
     *                not be read from the URL.
     * @see loadProeprties(Properties, File)
     */
    public static Properties loadProperties(Properties p, URL url,
            boolean mustExist) throws IOException {
        Trace.enter(TypedProperties.class, "loadProperties", "URL=" + url);

        if (p == null) {
            p = new Properties();
        }
        try {
            // Here every IOException is caught, so with mustExist false an unreachable or
            // malformed resource is only traced, and p is returned.
            InputStream fis = url.openStream();

            // XML files are read with loadFromXML, all others with load
            if (url.getPath().endsWith(XML_SUFFIX)) {
                p.loadFromXML(fis);
            } else {
                p.load(fis);
            }
            fis.close();
        } catch (IOException e) {
            if (mustExist) {
                Trace.leave(TypedProperties.class, "loadProperties", e);
                throw e;
            } else {
                Trace.trcMsg(TypedProperties.class, "URL " + url
                        + " not found");
            }
        }
        Trace.leave(TypedProperties.class, "loadProperties", "");
        return p;
    }

    //============= data members <private> ========================

    /** The property change support object */
    private PropSupport thePropSupport = new PropSupport(this);

    private String theRootPath; // root path from which exec was launched

    private String theHomePath; // user's home path (read from system prop.s)

    private String theAppDataPath; // app data path; not supported on UNIX

    /**
     * Keys to leave out of store and storeToXML. A key leaves this set on setTransient(key, false)
     * or whenever its value is changed through putPropertyValuetoString.
     */
    private HashSet<String> theTransientProps = new HashSet<String>();

    //========== constructors <public> ==========

    /**
     * Constructs a new empty <code>TypedProperties</code> with no next
     * properties in the hierarchial heirarchy and nothing in the default table.
     */
    public TypedProperties() {
    }

    /**
     * Constructs a new <code>TypedProperties</code> with properties
     * initialized to the specified properties.
     * 
     * @param defaultProperties
     *            The default properties to start with. This can be anything that
     *            is a derivative of <code>Properties</code>, be that this
     *            class or possibly some other custom version.
     */
    public TypedProperties(Properties defaultProperties) {
        // The given Properties become the defaults chain by reference. Later changes to that
        // object are visible through this one.
        super(defaultProperties);
    }

    /**
     * Constructs a new <code>TypedProperties</code> whose default properties
     * are loaded from the specified properties file. A missing file is
     * quietly ignored.
     * 
     * @param file
     *            The file to load the default properties from.
     * @exception throws
     *                IOException if the specified properties file exists but
     *                could not be loaded.
     * @see Properties
     */
    public TypedProperties(File file) throws IOException {
        // The file becomes the defaults table, not local entries. Its values are therefore not
        // written by store and fire no change events, and they show through again after a local
        // key is removed. A missing file gives an empty defaults table.
        super(loadProperties(null, file));
    }

    //============= methods <public> ==============================

    /**
     * Gets the default properties set for this or any
     * parent <code>Properties</code> object.
     * 
     * @return The default properties set for this or any parent
     *         <code>Properties</code> object.
     */
    public Properties getDefaultProperties() {
        // This is the live defaults object and is null for the no-argument constructor.
        return defaults;
    }

    /**
     * Provides convenience test rather than forcing a <code>get</code> of a
     * property and then creating the default property if the <code>get</code>
     * call fails.
     * 
     * @param key
     *            The <code>String</code> key specifying the name of the
     *            property to check for presence. Note that the property must
     *            exist as a default property, as opposed to a property only in
     *            this, or a parent, loaded <code>TypedProperties</code>
     *            object.
     * @return Whether the property specified by <code>key</code> exists in the
     *         default properties loaded into this <code>TypedProperties</code>
     *         object.
     */
    public boolean isDefaultProperty(String key) {
        // Checks only the defaults chain; entries set in this table alone do not count.
        return defaults != null && defaults.getProperty(key) != null;
    }

    /*
     * Gets the property specified by key and traces the read.
     * 
     * @param key The property key.
     * 
     * @param defaultValue The value returned if the property is not found.
     * 
     * @return Returns the property specified by <code>key</code>,
     * otherwise the specified default property as a <b>String</b>.
     */
    public String getProperty(String key, String defaultValue) {
        // super.getProperty falls back to the defaults chain and then to defaultValue, which may
        // be null.
        String value = super.getProperty(key, defaultValue);
        trcMsg("Read " + key + " with value '"
                + (value == null ? "<null>" : value) + "' (default='"
                + defaultValue);
        return value;
    }

    /*
     * Gets the property as a String and traces the read.
     * 
     * @param key The property key.
     */
    public String getProperty(String key) {
        String sVal = super.getProperty(key);
        trcMsg("Read " + key + " with value '"
                + (sVal == null ? "<null>" : sVal));
        return sVal;
    }

    /**
     * The enum default is passed as an Object, so getProperty(String, Object) is chosen. The
     * result is converted to the default's class, or is the default itself when the key is absent
     * or cannot be converted.
     */
    public Object getProperty(PropertyEnum propertyEnum) {
        return getProperty(propertyEnum.getPropertyName(), propertyEnum
                .getDefaultPropertyValue());
    }

    /**
     * Gets the property as an <code>Object</code> after converting to the
     * desired object.
     * 
     * <b>Note the optional default value will be returned if no maching property
     * is found.</b>
     * 
     * @param key
     *            The key of the property.
     * @param defaultValue
     *            The <code>Object</code> defining a desired object.
     * @return The desired <code>Object</code> after converting the String
     *         retrieved using the property key, otherwise
     *         <code>defaultValue</code> if the property cannot be found or
     *         converted.
     */
    public Object getProperty(String key, Object defaultValue) {
        Object oRet = defaultValue;
        // The property is read without a default. defaultValue serves only as the conversion
        // template and as the fallback, and is never turned into text.
        String value = getProperty(key);
        if (value != null) {
            try {
                // The lookup uses the runtime class of defaultValue. That class must declare a
                // public static valueOf(String), as Integer, Boolean and String do. For example, a
                // stored "42" with an Integer default gives Integer 42.
                Class<?>[] oParamType = { value.getClass() };
                Object[] oParamValue = { value };
                Method m = defaultValue.getClass().getMethod("valueOf",
                        oParamType);
                // Exceptions thrown inside valueOf arrive wrapped in InvocationTargetException. So
                // a stored "abc" with an Integer default falls back to defaultValue through that
                // branch.
                oRet = m.invoke(null, oParamValue);
            } catch (NoSuchMethodException e) {
                // no default in the defaultValue's class, no good use the
                // original
                errMsg("No method valueOf in class "
                        + defaultValue.getClass().getName());
                oRet = defaultValue;
            } catch (InvocationTargetException e) {
                // no default in the defaultValue's class, no good use the
                // original
                errMsg("Method valueOf in class "
                        + defaultValue.getClass().getName()
                        + " has wrong signature");
                oRet = defaultValue;
            } catch (Throwable t) {
                oRet = defaultValue;
                errMsg("Cannot convert '" + value + "' to object of class "
                        + defaultValue.getClass().getName());
            }
        }
        return oRet;
    }

    /**
     * Gets the property as a <code>Boolean</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>Boolean</code> object.
     */
    public boolean getBoolean(PropertyEnum propertyEnum) {
        // The enum default must be a Boolean. Another type makes this cast throw
        // ClassCastException, and a null default fails on unboxing. The other typed enum getters
        // have the same rule for their own wrapper type.
        return getBoolean(propertyEnum.getPropertyName(),
                ((Boolean) propertyEnum.getDefaultPropertyValue())
                        .booleanValue());
    }

    /**
     * Gets the property as a <code>Boolean</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>boolean</code> in the event the key
     *            is not found.
     * @return The <code>Boolean</code> object.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Boolean.valueOf accepts only "true", ignoring case. Any other stored text, such as "yes"
        // or "1", gives false even when defaultValue is true. The default applies only when the
        // key is absent.
        return Boolean.valueOf(getProperty(key, String.valueOf(defaultValue)))
                .booleanValue();
    }

    /**
     * Gets the property as a <code>Byte</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>Byte</code> object.
     */
    public byte getByte(PropertyEnum propertyEnum) {
        return getByte(propertyEnum.getPropertyName(),
                ((Byte) propertyEnum.getDefaultPropertyValue()).byteValue());
    }

    /**
     * Gets the property as a <code>Byte</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>byte</code> in the event the key is
     *            not found.
     * @return The <code>Byte</code> object.
     */
    public byte getByte(String key, byte defaultValue) {
        Byte val;
        try {
            // If the key is absent, the default is turned into text and parsed back, so 7 becomes
            // "7" and then 7. A stored value outside the byte range, such as "300", fails to parse
            // and yields defaultValue.
            val = Byte.valueOf(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Byte");
            val = new Byte(defaultValue);
        }
        return val.byteValue();
    }

    /**
     * Gets the property as a <code>Short</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>short</code> data type.
     */
    public short getShort(PropertyEnum propertyEnum) {
        return getShort(propertyEnum.getPropertyName(),
                ((Short) propertyEnum.getDefaultPropertyValue()).shortValue());
    }

    /**
     * Gets the property as a <code>Short</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>short</code> in the event the key is
     *            not found.
     * @return The <code>short</code> data type.
     */
    public short getShort(String key, short defaultValue) {
        Short val;
        try {
            // A stored value outside the short range, such as "40000", fails to parse and yields
            // defaultValue.
            val = Short
                    .valueOf(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Short");
            val = new Short(defaultValue);
        }
        return val.shortValue();
    }

    /**
     * Gets the property as a <code>Integer</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>Integer</code> object.
     */
    public int getInteger(PropertyEnum propertyEnum) {
        return getInteger(propertyEnum.getPropertyName(),
                ((Integer) propertyEnum.getDefaultPropertyValue()).intValue());
    }

    /**
     * Gets the property as a <code>Integer</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>int</code> in the event the key is
     *            not found.
     * @return The <code>Integer</code> object.
     */
    public int getInteger(String key, int defaultValue) {
        Integer val;
        try {
            // Only decimal text parses. "3000000000" (beyond int) or "0x10" yields defaultValue.
            val = Integer
                    .valueOf(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Integer");
            val = new Integer(defaultValue);
        }
        return val.intValue();
    }

    /**
     * Gets the property as a <code>Long</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>Long</code> object.
     */
    public long getLong(PropertyEnum propertyEnum) {
        return getLong(propertyEnum.getPropertyName(), ((Long) propertyEnum
                .getDefaultPropertyValue()).longValue());
    }

    /**
     * Gets the property as a <code>Long</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>long</code> in the event the key is
     *            not found.
     * @return The <code>Long</code> object.
     */
    public long getLong(String key, long defaultValue) {
        Long val;
        try {
            // Only decimal integer text parses. A stored "1.0" yields defaultValue.
            val = Long.valueOf(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Long");
            val = new Long(defaultValue);
        }
        return val.longValue();
    }

    /**
     * Gets the property as a <code>Float</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>Float</code> object.
     */
    public float getFloat(PropertyEnum propertyEnum) {
        return getFloat(propertyEnum.getPropertyName(),
                ((Float) propertyEnum.getDefaultPropertyValue()).floatValue());
    }

    /**
     * Gets the property as a <code>Float</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>float</code> in the event the key is
     *            not found.
     * @return The <code>Float</code> object.
     */
    public float getFloat(String key, float defaultValue) {
        Float val;
        try {
            // Float.valueOf also accepts forms such as "1e3" and "NaN". A default of 1.5f passes
            // through "1.5" unchanged.
            val = Float.valueOf(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Float");
            val = new Float(defaultValue);
        }
        return val.floatValue();
    }

    /**
     * Gets the property as a <code>Double</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>Double</code> object.
     */
    public double getDouble(PropertyEnum propertyEnum) {
        return getDouble(propertyEnum.getPropertyName(),
                ((Double) propertyEnum.getDefaultPropertyValue())
                        .doubleValue());
    }

    /**
     * Gets the property as a <code>Double</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>double</code> in the event the key is
     *            not found.
     * @return The <code>Double</code> object.
     */
    public double getDouble(String key, double defaultValue) {
        Double val;
        try {
            // Double.valueOf also accepts forms such as "1e3" and "NaN". The default passes
            // through its own text unchanged.
            val = Double
                    .valueOf(getProperty(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to an Double");
            val = new Double(defaultValue);
        }
        return val.doubleValue();
    }

    /**
     * Gets the property as a <code>Character</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>Character</code> object.
     */
    public char getCharacter(PropertyEnum propertyEnum) {
        return getCharacter(propertyEnum.getPropertyName(),
                ((Character) propertyEnum.getDefaultPropertyValue())
                        .charValue());
    }

    /**
     * Gets the property as a <code>Character</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>char</code> in the event the key is
     *            not found.
     * @return The <code>Character</code> object.
     */
    public char getCharacter(String key, char defaultValue) {
        // Only the first character is used, so "xyz" gives 'x'. The stored value must be
        // non-empty, since an empty string makes charAt(0) throw and nothing here catches it.
        String val = getProperty(key, String.valueOf(defaultValue));
        return val.charAt(0);
    }

    /**
     * Gets the property as a <code>String</code> object.
     * 
     * @param propertyEnum
     *            The property whose property name and default value are
     *            specified by the enum definition..
     * @return The <code>String</code> object.
     */
    public String getString(PropertyEnum propertyEnum) {
        // A null enum default is allowed here; getString then returns null for a missing key.
        return getString(propertyEnum.getPropertyName(), (String) propertyEnum
                .getDefaultPropertyValue());
    }

    /**
     * Gets the property as a <code>String</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param defaultValue
     *            Default value of a <code>String</code> in the event the key
     *            is not found.
     * @return The <code>String</code> object.
     */
    public String getString(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    /**
     * Gets the property as a <code>Boolean</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Boolean</code> object. This is
     *         <code>Boolean.FALSE</code> if the desired property is not found.
     */
    public Boolean getBoolean(String key) {
        // A missing key, or any value other than "true" in any letter case, gives Boolean.FALSE.
        // This never returns null.
        return Boolean.valueOf(getProperty(key));
    }

    /**
     * Gets the property as a <code>Byte</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Byte</code> object. This may be <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public Byte getByte(String key) {
        Byte val;
        try {
            // A missing property passes null to Byte.valueOf, which throws NumberFormatException.
            // So a missing key is also logged as a conversion error before null is returned.
            val = Byte.valueOf(getProperty(key));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Byte");
            val = null;
        }
        return val;
    }

    /**
     * Gets the property as a <code>Short</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Short</code> data type. This may be <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public Short getShort(String key) {
        Short val;
        try {
            // As in getByte, a missing key lands in the NumberFormatException branch and is logged
            // as an error.
            val = Short.valueOf(getProperty(key));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Short");
            val = null;
        }
        return val;
    }

    /**
     * Gets the property as a <code>Integer</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Integer</code> object. This may be <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public Integer getInteger(String key) {
        Integer val;
        try {
            // As in getByte, a missing key lands in the NumberFormatException branch and is logged
            // as an error.
            val = Integer.valueOf(getProperty(key));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Integer");
            val = null;
        }
        return val;
    }

    /**
     * Gets the property as a <code>Long</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Long</code> object. This may be <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public Long getLong(String key) {
        Long val;
        try {
            // As in getByte, a missing key lands in the NumberFormatException branch and is logged
            // as an error.
            val = Long.valueOf(getProperty(key));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Long");
            val = null;
        }
        return val;
    }

    /**
     * Gets the property as a <code>Float</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Float</code> object. This may be <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public Float getFloat(String key) {
        Float val;
        try {
            // Float.valueOf(null) throws NullPointerException rather than NumberFormatException.
            // That is why a missing property needs the second catch below to return null without
            // an error message.
            val = Float.valueOf(getProperty(key));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to Float");
            val = null;
        } catch (NullPointerException e) {
            // property not found
            val = null;
        }
        return val;
    }

    /**
     * Gets the property as a <code>Double</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Double</code> object. This may be <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public Double getDouble(String key) {
        Double val;
        try {
            // As in getFloat, a missing key makes Double.valueOf throw NullPointerException, which
            // the second catch turns into null.
            val = Double.valueOf(getProperty(key));
        } catch (NumberFormatException e) {
            errMsg("Cannot convert value of " + key + " to an Double");
            val = null;
        } catch (NullPointerException e) {
            // property not found
            val = null;
        }
        return val;
    }

    /**
     * Gets the property as a <code>Character</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>Character</code> object. This may be
     *         <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public Character getCharacter(String key) {
        Character val = null;
        String stringVal = getProperty(key);
        if (stringVal != null) {
            // Only the first character is used. The stored value must be non-empty for charAt(0)
            // to succeed.
            val = new Character(stringVal.charAt(0));
        }
        return val;
    }

    /**
     * Gets the property as a <code>String</code> object.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @return The <code>String</code> object. This may be <b><i>null</i></b>
     *         if the desired property is not found.
     */
    public String getString(String key) {
        return getProperty(key);
    }

    /**
     * Puts the specified property into hashtable backing up these properties
     * using the property key in <code>propertyEnum</code>. The fact that the
     * value is an Object informs the method to interrogate the Object to
     * determine the correct object to put in the properties table.
     * 
     * @param propertyEnum
     *            Hookup between object values and property key.
     * @param value
     *            Value of the Object. If null, the <code>propertyEnum</code>
     *            property is removed.
     */
    public void putProperty(PropertyEnum propertyEnum, Object value) {
        putProperty(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts the specified property into hashtable backing up these properties
     * using the specified key.
     */
    public void putProperty(String key, Object value) {
        putPropertyValuetoString(key, value);
    }

    /**
     * Puts a boolean property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new boolean(XXXX)</i>
     * syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the boolean we want to put as a property into the
     *            table.
     */
    public void putBoolean(PropertyEnum propertyEnum, boolean value) {
        putBoolean(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts a boolean property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new
     * boolean(XXXX)</i>
     * syntax.
     * 
     * @param key
     *            The key used to identify this property in the table.
     * @param value
     *            The value of the boolean we want to put as a property into the
     *            table.
     */
    public void putBoolean(String key, boolean value) {
        putPropertyValuetoString(key, (value ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Puts a short property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Short(XXXX)</i>
     * syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the short we want to put a property into the
     *            table.
     */
    public void putShort(PropertyEnum propertyEnum, short value) {
        putShort(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts a short property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Short(XXXX)</i>
     * syntax.
     * 
     * @param key
     *            The key used to identify this property in the table.
     * @param value
     *            The value of the short we want to put a property into the
     *            table.
     */
    public void putShort(String key, short value) {
        putPropertyValuetoString(key, new Short(value));
    }

    /**
     * Puts an integer property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Integer(XXXX)</i>
     * syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the integer we want to put a property into the
     *            table.
     */
    public void putInteger(PropertyEnum propertyEnum, int value) {
        putInteger(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts an integer property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Integer(XXXX)</i>
     * syntax.
     * 
     * @param key
     *            The key used to identify this property in the table.
     * @param value
     *            The value of the integer we want to put a property into the
     *            table.
     */
    public void putInteger(String key, int value) {
        putPropertyValuetoString(key, new Integer(value));
    }

    /**
     * Puts a long property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Long(XXXX)</i>
     * syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the long we want to put a property into the
     *            table.
     */
    public void putLong(PropertyEnum propertyEnum, long value) {
        putLong(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts a long property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Long(XXXX)</i>
     * syntax.
     * 
     * @param key
     *            The key used to identify this property in the table.
     * @param value
     *            The value of the long we want to put a property into the
     *            table.
     */
    public void putLong(String key, long value) {
        putPropertyValuetoString(key, new Long(value));
    }

    /**
     * Puts a float property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Float(XXXX)</i>
     * syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the float we want to put a property into the
     *            table.
     */
    public void putFloat(PropertyEnum propertyEnum, float value) {
        putFloat(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts a float property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Float(XXXX)</i>
     * syntax.
     * 
     * @param key
     *            The key used to identify this property in the table.
     * @param value
     *            The value of the float we want to put a property into the
     *            table.
     */
    public void putFloat(String key, float value) {
        putPropertyValuetoString(key, new Float(value));
    }

    /**
     * Puts a double property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Double(XXXX)</i>
     * syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the double we want to put a property into the
     *            table.
     */
    public void putDouble(PropertyEnum propertyEnum, double value) {
        putDouble(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts a double property. This method is convenient against using the long
     * form of <code>put</code> with the uglier <i>new Double(XXXX)</i>
     * syntax.
     * 
     * @param key
     *            The key used to identify this property in the table.
     * @param value
     *            The value of the double we want to put a property into the
     *            table.
     */
    public void putDouble(String key, double value) {
        putPropertyValuetoString(key, new Double(value));
    }

    /**
     * Puts a character property. This method is convenient against using the
     * long form of <code>put</code> with the uglier <i>new Character(XXXX)</i>
     * syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the character we want to put a property into the
     *            table.
     */
    public void putCharacter(PropertyEnum propertyEnum, char value) {
        putCharacter(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts a character property. This method is convenient against using the
     * long form of <code>put</code> with the uglier <i>new Character(XXXX)</i>
     * syntax.
     * 
     * @param key
     *            The key used to identify this property in the table.
     * @param value
     *            The value of the character we want to put a property into the
     *            table.
     */
    public void putCharacter(String key, char value) {
        putPropertyValuetoString(key, new Character(value));
    }

    /**
     * Puts a string property. This method is convenient against using the long
     * form of <code>put</code> with <i>new String(XXXX)</i> syntax.
     * 
     * @param propertyEnum
     *            The <code>PropertyEnum</code> giving us the property name.
     * @param value
     *            The value of the String object we want to put a property into
     *            the table.
     */
    public void putString(PropertyEnum propertyEnum, String value) {
        putString(propertyEnum.getPropertyName(), value);
    }

    /**
     * Puts a property, stored as the <code>String</code> form of the value.
     * 
     * @param key
     *            The key used to identify this property in the table; must be
     *            a <code>String</code>.
     * @param value
     *            The value to put into the table. If null, the property is
     *            removed.
     * @exception IllegalArgumentException
     *                if the key is not a <code>String</code>.
     */
    public final Object put(Object key, Object value)
            throws IllegalArgumentException {
        // Only String keys are accepted, which keeps the String cast in filterTransientProperties
        // valid. A null value removes the key instead of failing as Hashtable.put does. The
        // returned previous value may come from the defaults.
        if (!(key instanceof String)) {
            throw new IllegalArgumentException("Key is not a String");
        }
        return putPropertyValuetoString((String) key, value);
    }

    /**
     * This goes through the same path as put, so setProperty also skips unchanged values, clears
     * the transient flag and fires a change event.
     */
    public final Object setProperty(String key, String value) {
        return putPropertyValuetoString(key, value);
    }

    public void putString(String key, String value) {
        putPropertyValuetoString(key, value);
    }

    /**
     * Transient keys stay readable and writable but are left out of store and storeToXML. Any
     * later put that changes the value clears the flag again.
     */
    public synchronized void setTransient(String key, boolean isTransient) {
        if (isTransient)
            theTransientProps.add(key);
        else
            theTransientProps.remove(key);
    }

    public boolean isTransient(String key) {
        return theTransientProps.contains(key);
    }

    /**
     * This locks the same monitor as the Hashtable methods, so other synchronized calls cannot
     * change the table or the transient set while it is copied.
     */
    protected synchronized Properties filterTransientProperties() {
        // The copy shares the same defaults object, but keySet lists only entries set in this
        // table. So store writes neither defaults nor transient keys. Example: with local a=1 and
        // b=2, and b transient, only a=1 is written.
        Properties props = new Properties(getDefaultProperties());
        for (Object key : this.keySet()) {
            if (!theTransientProps.contains(key))
                props.put(key, getProperty((String) key));
        }
        return props;
    }

    /**
     * Writes the filtered copy, so keys marked with setTransient(key, true) are left out.
     */
    public synchronized void store(OutputStream out, String comments)
            throws IOException {
        filterTransientProperties().store(out, comments);
    }

    public synchronized void storeToXML(OutputStream os, String comment,
            String encoding) throws IOException {
        filterTransientProperties().storeToXML(os, comment, encoding);
    }

    public synchronized void storeToXML(OutputStream os, String comment)
            throws IOException {
        filterTransientProperties().storeToXML(os, comment);
    }

    /**
     * Gets a string containing the source module's name, and it's RCS revision.
     * 
     * @return The source module's name, and it's RCS revision.
     */
    public String getRCSId() {
        return getClassRCSId();
    }

    /**
     * Gets a string containing the source module's name, and it's RCS revision.
     * 
     * @return The source module's name, and it's RCS revision.
     */
    public static String getClassRCSId() {
        return "$Id: TypedProperties.java,v 34.6 2007/08/24 15:52:18 jdoe Exp $";
    }

    /**
     * Gets the root path associated with this properties object. This is the
     * initial directory from which the owning process was launched.
     * 
     * @return The initial root directory this object was launched from.
     */
    public String getRootPath() {
        // The value is cached after the first successful read. If user.dir cannot be read, it
        // stays null and is tried again on the next call, and $ROOT is then left unreplaced.
        if (theRootPath == null) {
            try {
                theRootPath = System.getProperty("user.dir");
            } catch (SecurityException e) {
                trcMsg("Unable to get system property: " + e + "\n");
            }
        }
        return theRootPath;
    }

    /**
     * Gets the home path of the user associated with this properties object. The
     * home path is system platform specific, typically the executing user's
     * home directory.
     * 
     * @return The home path of the user associated with this properties object.
     */
    public String getHomePath() {
        // Like the root path, a null home path is not cached, so the system property is read again
        // on the next call.
        if (theHomePath == null) {
            theHomePath = getSystemHomePath();
        }
        return theHomePath;
    }

    /**
     * Replaces some well-known variable names in a string with the contents of
     * the root path, the home path, or the application data path. The variables
     * that are to be replaced are specified as <i>$ROOT</i>,<i>$HOME</i> and
     * <i>$APPDATA</i> in the property value.
     * 
     * @param name
     *            name of the property to access.
     * @return The resultant string after replacing special variables with their
     *         absolute values.
     * @see #setRootPath
     * @see #setHomePath
     * @see #setAppDataPath
     */
    public final String getPath(String name) {
        return getPath(name, (String) null);
    }

    /**
     * Replaces some well-known variable names in a string with the contents of
     * the root path, the home path, or the application data path. The variables
     * that are to be replaced are specified as <i>$ROOT</i>,<i>$HOME</i> and
     * <i>$APPDATA</i> in the property value.
     * 
     * @param name
     *            name of the property to access.
     * @param defaultValue
     *            the default value to use in the event that the named property
     *            is not found.
     * @return The resultant string after replacing special variables with their
     *         absolute values.
     * @see #setRootPath
     * @see #setHomePath
     * @see #setAppDataPath
     */
    public final String getPath(String name, String defaultValue) {
        return getPath(name, defaultValue, getRootPath(), getHomePath());
    }

    /**
     * Replaces some well-known variable names in a string with the contents of
     * the root path, the home path, or the application data path. The variables
     * that are to be replaced are specified as <i>$ROOT</i>,<i>$HOME</i> and
     * <i>$APPDATA</i> in the property value.
     * 
     * @param name
     *            name of the property to access.
     * @param defaultValue
     *            the default value to use in the event that the named property
     *            is not found.
     * @param codebase
     *            base URL from which the applet is served, in the event that we
     *            are an applet; use this codebase as the replacement for both
     *            the $ROOT and $HOME variables.
     * @return The resultant string after replacing special variables with their
     *         absolute values.
     * @see #setRootPath
     * @see #setHomePath
     * @see #setAppDataPath
     */
    public final String getPath(String name, String defaultValue, URL codebase) {
        // codebase must not be null. Its external form replaces both $ROOT and $HOME.
        String s = codebase.toExternalForm();
        return getPath(name, defaultValue, s, s);
    }

    /*
     * Replaces some well-known variable names in a string
     * with the contents of the root path, the home path, or the application data
     * path. The variables that are to be replaced are specified as <i>$ROOT</i>,
     * <i>$HOME</i> and <i>$APPDATA</i> in the property value.
     * @param name name of the property to access.
     * @param defaultValue the default value to use in the event that the named
     * property is not found.
     * @param root the <i>$ROOT</i> variable is replaced by the string contents
     * of this parameter.
     * @param home the <i>$HOME</i> variable is replaced by the string contents
     * of this parameter.
     * @return The resultant string after replacing special variables with their
     * absolute values.
     * @see #setRootPath
     * @see #setHomePath
     * @see #setAppDataPath
     */
    public String getPath(String name, String defaultValue, String root,
            String home) {
        // The default value also goes through the variable replacement below.
        String path = getProperty(name, defaultValue);
        if (path != null) {
            // The steps run in the order $ROOT, $HOME, $APPDATA, and each replaces only the first
            // occurrence. A root value that itself contains "$HOME" is expanded by the next step.
            // Example: "$ROOT/conf" with root "/opt/app" gives "/opt/app/conf".
            if (root != null) {
                path = replace(path, VAR_ROOT, root);
            }
            if (home != null) {
                path = replace(path, VAR_HOME, home);
            }
            // The app data path is resolved only when the value contains $APPDATA, so plain paths
            // never trigger the lookup.
            if (path.indexOf(VAR_APPDATA) != -1) {
                if (getAppDataPath() != null) {
                    path = replace(path, VAR_APPDATA, getAppDataPath());
                } else { // No app data defined, use HOME instead
                    // An unresolved app data path is replaced by the home path.
                    path = replace(path, VAR_APPDATA, getHomePath());
                }
            }
        }
        return path;
    }

    /**
     * Gets the roaming application data path that may have been initialized for
     * this <code>TypedProperties</code> object. This defines the application
     * specific path and largely corresponds to the APPDATA environment variable
     * on Windows.
     * 
     * @return The full pathname of the application specific data directory.
     * @see #setAppDataPath
     */
    public String getAppDataPath() {
        // Null means the path has not been looked up yet. The empty string records that the lookup
        // found nothing, so the system is asked only once. setAppDataPath(null) forces a new
        // lookup, and setAppDataPath("") means there is none.
        if (theAppDataPath == null) {
            String appData = getSystemAppDataPath();
            theAppDataPath = appData == null ? "" : appData;
        }
        // Callers never see the empty marker; they get null instead.
        return theAppDataPath.length() > 0 ? theAppDataPath : null;
    }

    /**
     * Gets the roaming application data path from the operating system. This
     * defines the application specific path and largely corresponds to the
     * APPDATA environment variable on Windows.
     * 
     * @return The full pathname of the application specific data directory.
     */
    public static String getSystemAppDataPath() {
        String appData = null;
        try {
            appData = System.getenv(ENV_APPDATA);
            // Only an empty environment value falls back to the system property of the same name;
            // an unset variable does not. An empty final result becomes null.
            if (appData != null && appData.length() == 0) {
                appData = System.getProperty(ENV_APPDATA);
            }
            if (appData != null && appData.length() == 0) {
                appData = null;
            }
        } catch (Throwable t) {
            // Any failure here, such as a SecurityException from getenv, leaves the result null.
            Trace.trcMsg(TypedProperties.class,
                    "Not allowed to call System.getenv: " + t);
        }
        return appData;
    }

    /**
     * Determines the "home" directory of the current user on this OS.
     * 
     * @return The home directory of the currently logged on user.
     */
    public static String getSystemHomePath() {
        String home = null;
        try {
            home = System.getProperty("user.home");
            // An empty user.home is treated the same as an absent one.
            if (home != null && home.length() == 0) {
                home = null;
            }
        } catch (SecurityException e) {
            Trace.trcMsg(TypedProperties.class,
                    "Not allowed to call System.getProperty: " + e);
        }
        return home;
    }

    /**
     * Replaces the first occurrence of a substring <code>pattern</code> in
     * a <code>source</code>
     * string with a new <code>replace</code> substring. If the
     * <code>pattern</code>
     * substring is not found in the <code>source</code> string, then the
     * <code>source</code> string is left unchanged.
     * 
     * @param source
     *            The source string to be searched for the first occurrence of
     *            the contents of <code>pattern</code>.
     * @param pattern
     *            The sub-string pattern to be replaced by the contents of
     *            <code>replace</code>.
     * @param replace
     *            The string contents that will replace the first occurrence of
     *            the <code>pattern</code> string.
     * @return If the <code>pattern</code> string is found in the source
     *         string,
     *         returns a copy of the <code>source</code> string but with the
     *         first occurrence of the <code>pattern</code> string replaced by
     *         the <code>replace</code> string; otherwise this returns the
     *         <code>source</code> string itself without modification.
     */
    public static String replace(String source, String pattern, String replace) {
        String sResult = source;
        // Only the first match is replaced. For example, replace("$HOME/a/$HOME", "$HOME", "/u")
        // gives "/u/a/$HOME". An empty pattern matches at index 0 and simply prepends replace.
        int iIndex = source.indexOf(pattern);
        if (iIndex != -1) {
            sResult = source.substring(0, iIndex) + replace
                    + source.substring(iIndex + pattern.length(), source
                            .length());
        }
        return sResult;
    }

    //========== inner classes ====================

    protected class PropSupport extends PropertyChangeSupport {
        private TypedProperties theProps;

        public PropSupport(TypedProperties props) {
            // The TypedProperties is the event source, so listeners see it as the source bean.
            super(props);
            theProps = props;
        }

        public void firePropertyChange(String key, Object oldValue,
                Object newValue) {
            // The guard means the message string is built only when debugging is on.
            if (Trace.isDebugged(theProps)) {
                dbgMsg("Property " + key + " changed: '" + oldValue + "' -> '"
                        + newValue);
            }
            try {
                // An exception from a listener is caught and logged, so the put that caused the
                // event still returns normally. The value is already stored by then.
                super.firePropertyChange(key, oldValue, newValue);
            } catch (Throwable t) {
                errMsg("Caught " + t
                        + " while fireing property change for key '" + key);
                Trace.printStackTrace(theProps, t);
            }
        }
    }

    /**
     * Listeners are told only of real changes, with String old and new values. A removal is
     * reported with a null new value.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        enter("addPropertyChangeListener", "listener=" + listener);
        thePropSupport.addPropertyChangeListener(listener);
        leave("addPropertyChangeListener", "");
    }

    public void addPropertyChangeListener(String property,
            PropertyChangeListener listener) {
        enter("addPropertyChangeListener", "prop=" + property + ", listener="
                + listener);
        thePropSupport.addPropertyChangeListener(property, listener);
        leave("addPropertyChangeListener", "");
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        enter("removePropertyChangeListener", "listener=" + listener);
        thePropSupport.removePropertyChangeListener(listener);
        leave("removePropertyChangeListener", "");
    }

    public void removePropertyChangeListener(String property,
            PropertyChangeListener listener) {
        enter("removePropertyChangeListener", "prop=" + property
                + ", listener=" + listener);
        thePropSupport.removePropertyChangeListener(property, listener);
        leave("removePropertyChangeListener", "");
    }

    //============= methods <protected> ===========================

    /**
     * Sets the root path used to replace the <i>$ROOT</i> variable.
     * 
     * @param root
     *            The new root path.
     */
    protected void setRootPath(String root) {
        // A null root makes the next getRootPath read user.dir again.
        enter("setRootPath", "root=" + root);
        theRootPath = root;
        leave("setRootPath", "");
    }

    /**
     * Sets the home path used to replace the <i>$HOME</i> variable.
     * 
     * @param home
     *            The new home path.
     */
    protected void setHomePath(String home) {
        // A null home makes the next getHomePath read user.home again.
        enter("setHomePath", "home=" + home);
        theHomePath = home;
        leave("setHomePath", "");
    }

    /**
     * Sets the application data path used to replace the <i>$APPDATA</i>
     * variable.
     * 
     * @param appData
     *            The new application data path.
     */
    protected void setAppDataPath(String appData) {
        enter("setAppDataPath", "appDate=" + appData);
        theAppDataPath = appData;
        leave("setAppDataPath", "");
    }

    /**
     * Stores a property as a <code>String</code> object if the new value
     * differs from the old value.
     * 
     * @param key
     *            <code>String</code> key of the property specified as a
     *            property represented in the superclass's <code>Properties</code>
     *            table.
     * @param value
     *            The <code>Object</code> object that we are going to put as a
     *            property in the table. If null, any property with <code>key</code>
     *            is removed.
     * @return The previous value associated with this property, or
     *         <code>null</code> if no such property existed.
     */
    protected Object putPropertyValuetoString(String key, Object value) {
        // The value is stored in its toString form. For example, putInteger(key, 42) stores "42"
        // and putBoolean stores "true" or "false".
        String newValue = value != null ? value.toString() : null;
        // The old value is read through getProperty, so it includes the defaults chain. Writing a
        // value equal to its default is treated as unchanged. For example, writing "5" when the
        // defaults hold "5" and this table holds nothing stores nothing locally, fires no event
        // and returns "5" as the old value.
        String oldValue = getProperty(key);
        // The reference test covers the case where both sides are null. The equals test runs only
        // when both are non-null, so a null-to-null write or an equal-string write is ignored.
        if (oldValue != newValue
                && (oldValue == null || newValue == null || !oldValue
                        .equals(newValue))) {
            if (newValue != null) {
                super.put(key, newValue);
            } else {
                // Removing affects only this table. If the key also exists in the defaults,
                // getProperty returns the default again afterwards, while listeners are told the
                // new value is null.
                super.remove(key);
            }
            // Any real change clears the transient flag, so a key must be marked transient after
            // its value is written, not before. A write that does not change the value leaves the
            // flag as it was.
            setTransient(key, false); // it was explicitly set
            trcMsg("Wrote "
                    + key
                    + " with value '"
                    + newValue
                    + "'"
                    + (value == null ? "" : " ("
                            + value.getClass().getName() + ")"));
            // Listeners see String values only, because both sides were turned into text above.
            // The event fires after the table is updated, so a listener that reads the property
            // gets the new value.
            thePropSupport.firePropertyChange(key, oldValue, newValue);
        } else {
            dbgMsg("Ignoring " + key + "='" + newValue
                    + "', value did not change");
        }

        return oldValue;
    }

    /**
     * Outputs a message to the trace log, if tracing is enabled on the source
     * class and this object.
     */
    protected void fatalMsg(String msg) {
        Trace.fatalMsg(this, msg);
    }

    /**
     * Outputs a message to the trace log, if tracing is enabled on the source
     * class and this object.
     */
    protected void errMsg(String msg) {
        Trace.errMsg(this, msg);
    }

    /**
     * Outputs a message to the trace log, if tracing is enabled on the source
     * class and this object.
     */
    protected void warnMsg(String msg) {
        Trace.warnMsg(this, msg);
    }

    /**
     * Outputs a message to the trace log, if tracing is enabled on the source
     * class and this object.
     */
    protected void infoMsg(String msg) {
        Trace.infoMsg(this, msg);
    }

    /**
     * Outputs a message to the trace log, if tracing is enabled on the source
     * class and this object.
     */
    protected void trcMsg(String msg) {
        Trace.trcMsg(this, msg);
    }

    /**
     * Outputs a message to the trace log, if tracing is enabled on the source
     * class and this object.
     */
    protected void dbgMsg(String msg) {
        Trace.dbgMsg(this, msg);
    }

    /**
     * Outputs an "enter method" message to the trace log, if tracing is enabled
     * on the source class and this object.
     */
    protected void enter(String method, String params) {
        Trace.enter(this, method, params);
    }

    /**
     * Outputs a "leave method" message to the trace log, if tracing is enabled
     * on the source class and this object.
     */
    protected void leave(String method, String msg) {
        Trace.leave(this, method, msg);
    }

    /**
     * Outputs a "leave method" message to the trace log, if tracing is enabled
     * on the source class and this object.
     */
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

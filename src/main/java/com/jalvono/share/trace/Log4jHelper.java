package com.jalvono.share.trace;

import com.jalvono.share.trace.log4j.Log4jAdapter113;
import com.jalvono.share.trace.log4j.Log4jAdapter129;
import com.jalvono.share.trace.log4j.Log4jSupport;
import com.jalvono.share.util.TypedSysProperties;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Helper functions for Log4j.
 * The methods in this class of more or less of version dependent nature.
 * Therefore these methods are separated at this place.
 */
public final class Log4jHelper
{

    /**
     * Tried in this order when the detected version has no adapter, so the newer adapter is
     * preferred. Every entry must match a branch in getLog4jSupport(String, String), or it only
     * raises an IllegalArgumentException that the fallback loop swallows.
     */
    private static String[] adapterVersions = new String[] {
                                                 "1.2.9",
                                                 "1.1.3",
                                                } ;

    public final static String NOT_AVAILABLE = "N/A";


    /**
     * Getter.
     *
     * @return the version of Log4j
     */
    public static String getLog4jVersion()
    {
       String result = NOT_AVAILABLE;
       try
       {
           ClassLoader cl = Log4jHelper.class.getClassLoader();
           // Loading by name keeps a missing Log4j inside the Throwable catch. A null class loader
           // or package also ends there, as a NullPointerException.
           Class cls = cl.loadClass("org.apache.log4j.Appender");
           Package thePackage = cls.getPackage();
           result = thePackage.getImplementationVersion();
       }
       catch (Throwable ignore)
       {
           result = NOT_AVAILABLE;
       }
       // getImplementationVersion returns null when the jar manifest carries no version.
       if (result == null)
       {
           result = NOT_AVAILABLE;
       }
       return result;
    }

    /**
     * Get only Log4j properties which begin with the string <code>LOG4J</code>
     * from the properties as a new Property object.
     *
     * @param props Properties to analyze
     * @return a sub Properties, which only has properties prefixed with
     *         "LOG4J".
     */
    public static Properties getLog4jProps(Properties props)
    {
        Properties log4jProps = new Properties();
        if (props != null)
        {
            Enumeration enu = props.propertyNames();
            while (enu.hasMoreElements())
            {
                Object obj = enu.nextElement();
                String key = obj.toString();
                // The match is case-sensitive on the lower-case prefix "log4j.". propertyNames
                // also yields keys from the defaults.
                if (key.startsWith("log4j."))
                {
                    if (key.equals("log4j.appender.LogFile.File"))
                    {
                        // Logging file, so resolve it as a path
                        log4jProps.setProperty(key, getPath(props, key));
                    }
                    else
                    {
                        log4jProps.setProperty(key, props.getProperty(key));
                    }
                }
            }
        }
        return log4jProps;
    }


    /**
     * Resolve the value of a property as a path.
     *
     * @param props properties holding the property
     * @param propName name of the property containing the path
     * @return the resolved path
     */
    private static String getPath(Properties props, String propName)
    {
        TypedSysProperties sysProps = null;
        // An existing TypedSysProperties is used as it is instead of being wrapped again.
        if (props instanceof TypedSysProperties)
        {
            sysProps = (TypedSysProperties) props;
        }
        else
        {
            sysProps = new TypedSysProperties(props);
        }
        return sysProps.getPath(propName);
    }

    /**
     * Check whether RollingAppender property for the log4j file or the
     * log4j server is valid. If not log to system out.
     *
     * @param props
     * @param nameOfProp name of property containing the logging file name
     */
    public static void checkPathLog4j(Properties props, String nameOfProp)
    {
        String logFileName = getPath(props, nameOfProp);
        // Null, empty and names still containing '$' are neither checked nor removed from the
        // properties.
        if (logFileName != null && !logFileName.equals("") && logFileName.indexOf('$') == -1)
        {
            try
            {
                File log4jLogFile = new File(logFileName);
                // Only missing parent directories are created; the file itself is left for Log4j
                // to create. A failed mkdirs is only reported and the property is kept.
                if (!log4jLogFile.exists())
                {
                    File dir = log4jLogFile.getParentFile();
                    if (dir != null  && !dir.exists())
                    {
                        if (!dir.mkdirs())
                        {
                            System.err.println(
                               "Could not create missing directories needed for a Log4j logfile: " + logFileName);
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                System.err.println("Could not use Log4j logfile '" + logFileName + "': " + t.getMessage());
                // The entry is removed from the caller's properties, so a later Log4j
                // configuration runs without this file setting.
                props.remove(nameOfProp);
            }
        }
    }



    /**
     * Get the Log4j version we have on our CLASSPATH.
     * If possible we get the current log4j version and return
     * the appropriate Log4jSupport object.
     * If this fails, we return the latest Log4j adapter object
     * we have implemented.
     * If this fails, too we throw an Unsupported operation exception.
     *
     * @param category category for Log4j
     * @return Log4jSupport object with log4j specific stuff
     * @exception UnsupportedOperationException not available, because of a
     *                                          wrong Log4j version
     */
    static public Log4jSupport getLog4jSupport(String category)
		throws UnsupportedOperationException
    {
        Log4jSupport result = null;

        String version = getLog4jVersion();

        // Try to get support for the current version
        try
        {
        	// Only IllegalArgumentException, an unknown version such as N/A, is absorbed here. If
        	// the detected version is known but its adapter fails to construct, the
        	// UnsupportedOperationException propagates and the fallback adapters are never tried.
        	result = getLog4jSupport(category, version);
        }
    	catch (IllegalArgumentException ex)
    	{
    		// ignore
    	}


        // Fall back to the Log4j adapters we support
        for (int i = 0; (result == null) && (i < adapterVersions.length); i++)
        {
			// Any failure counts as "not this adapter", and the loop stops at the first adapter
			// that is created.
			try
			{
				result = getLog4jSupport(category, adapterVersions[i]);
			}
			catch (Throwable ex)
			{
				// ignore and try the next adapter
			}
        }

        if (result == null)
        {
            throw new UnsupportedOperationException("Log4j not available");
        }
        return result;
    }

    /**
     * Return proper Log4j adapter.
     *
     * @param category category for Log4j
     * @param log4jVersion version of Log4j we have to cooperate with
     * @return Log4jSupport object with log4j specific stuff
     * @exception UnsupportedOperationException not available, because of a
     *                                          wrong Log4j version
     */
    static public Log4jSupport getLog4jSupport(String category, String log4jVersion)
		throws UnsupportedOperationException, IllegalArgumentException
    {
        Log4jSupport result = null;

        // we need to adapt to version changes
        boolean versionSupported = false;

        // Throwable is caught so that linkage errors from loading an adapter class against a
        // missing or incompatible Log4j are reported and not thrown. A null version also lands
        // here, as a NullPointerException, and then counts as unsupported.
        try
		{
			if (log4jVersion.equals("1.2.9"))
	        {
	            // Set before the constructor runs, so a failing adapter ends in
	            // UnsupportedOperationException rather than IllegalArgumentException. Callers use
	            // that difference to decide whether to try fallbacks.
	            versionSupported = true;

	            result = new Log4jAdapter129(category);
	        }
	        else if (log4jVersion.equals("1.1.3"))
	        {
	            versionSupported = true;
	            result = new Log4jAdapter113(category);
	        }

		}
        catch (Throwable t)
        {
            System.err.println(
            "Unable to load Log4j version " + log4jVersion + ": " + t
            );
            t.printStackTrace();
        }

        if (!versionSupported)
        {
		    throw new IllegalArgumentException(
		    "Unsupported Log4j version " + log4jVersion
		    );
        }

		if (result == null)
		{
		    throw new UnsupportedOperationException(
		    "Log4j not available"
		    );
		}
		return result;
    }


    public String getRCSId()
    {
       return getClassRCSId();
    }

    public static String getClassRCSId()
    {
       return "$Id: Log4jHelper.java,v 34.3 2007/08/15 12:38:35 dev Exp $";
    }
}

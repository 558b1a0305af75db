package com.jalvono.eci.daemon;

import com.jalvono.share.trace.Trace;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

/**
 * The ServerProperties object contains the set of properties asociated
 * with an Axalant server.  The properties include common characteristics
 * such as the username, view, related application, and so forth.  This
 * class is basically a Properties object with typesafe get/set methods
 * and a constructor which initializes the object properly.  It sits
 * on top of a set of defaults (provided from the EciDaemon class)
 * and allows its internal settings to override the defaults in order
 * to initialize the Axalant server properly.
 */
class ServerProperties extends java.util.Properties
{
    /**
     * Construct a set of server properties by taking the default set
     * and applying this information.
     * @param defProps The default properties to start with.
     */
    ServerProperties(Properties defProps)
    {
        // Keys not set here fall through to defProps; set and setProperty write only to this
        // object, never to defProps.
        super(defProps);
    }

    /**
     * Construct a set of server properties by taking the default
     * vector of property names and values and applying this
     * information. Default values for properties are retrieved
     * by calling EciDaemon.getServerDefaults().
     * @param propList List of properties (We assume nothing about what's in here)
     * @param defTimeout Default timeout value
     * @throws ServerPropertiesException if required properties are not set
     */
    ServerProperties(Vector<String> propList, float defTimeout)
            throws ServerPropertiesException
    {
        // Load our defaults...
        super(EciDaemon.getServerDefaults());
        // The values parsed below override the defaults from EciDaemon.getServerDefaults without
        // changing them.
        enter("ServerProperties", "defTimeout=" + defTimeout);
        
        /*
         * The following properties must be set in the command line:
         * - USERNAME
         * - APPLICATION
         *
         * Unknown keywords in the property list are ignored; any
         * other parsing error is reported as an exception.
         */
        for (String keyValuePair : propList) {
            // Each pair is parsed on its own; an unknown keyword skips just that pair, any other
            // exception aborts construction with code 51.
            try {
                String key = null;
                String value = null;

                // Split the key/value pair at the '=' sign. If no '=' is found,
                // assume something about the kind of value you're getting.
                int pos = keyValuePair.indexOf('=');
                // A bare keyword without '=' is kept as given, not upper-cased; its value is
                // filled in further down.
                if (pos == -1) {
                    key = keyValuePair;
                    value = "";
                } else {
                    // Split at the first '=' only, e.g. "view=a=b" gives key "VIEW" and value
                    // "a=b".
                    key = keyValuePair.substring(0,pos).toUpperCase();
                    value = keyValuePair.substring(pos+1);
                }

                trcMsg("Keyword is " + key + "\n");

                AxalantPropTypeEnum prop = AxalantPropTypeEnum.fromString(key);

                if(prop.ignoreCase()) {
             		// For properties flagged ignoreCase the stored value is upper-cased, e.g.
             		// "public" becomes "PUBLIC".
             		value = value.toUpperCase();
                }

                // Don't write passwords into the trace log.
                if(prop != AxalantPropTypeEnum.PASSWORD) {
                    trcMsg("Value is " + value + "\n");
                }

                // A bare keyword gets a fixed value: SCOPE becomes "PUBLIC", TIMEOUT the default
                // timeout, anything else "".
                if (pos == -1) {
                	if (prop == AxalantPropTypeEnum.SCOPE) {
                		value = "PUBLIC";
                	} else if (prop == AxalantPropTypeEnum.TIMEOUT) {
                		// defTimeout is in minutes, because the conversion below still applies,
                		// e.g. 30 becomes "30.0" and then "1800000.0".
                		value = defTimeout + "";
                	} else {
                        value = "";
            	    }
                }

                // Convert the timeout from minutes to milliseconds.
                if (prop == AxalantPropTypeEnum.TIMEOUT) {
                	try {
                	    // Example: "2.5" minutes gives 2.5 * 60000 = 150000.0 milliseconds, stored
                	    // as "150000.0".
                	    value = Float.toString(Float.valueOf(value).floatValue() * 60000);
	                } catch(NumberFormatException e) {
                            // An unparsable timeout is stored as "0" instead of rejecting the
                            // command.
                            value = "0";
	                }
                }

                set(prop, value);

            } catch (NoSuchElementException e) {

                // Only this pair is skipped; parsing continues with the next one.
                trcMsg("Unknown keyword\n");

            } catch (Exception e) {
                errMsg("Error: illegal property format!\n");
                // No further pairs are read once this is thrown.
                throw new ServerPropertiesException("Error: false property format", 51);
            }
        }

        /*
         * Check if the necessary entries for "production" use are set
         */
        if (get(AxalantPropTypeEnum.USERNAME).equals("") || get(AxalantPropTypeEnum.APPLICATION).equals("")) {
            // The check sees the defaults too, so a default USERNAME or APPLICATION satisfies it;
            // an empty value counts as missing (code 52).
            errMsg("Error: missing required information in command string!\n");
            throw new ServerPropertiesException("Error: missing required information in command string", 52);
        }

        /*
         * Clear the value for PROD_DATE if we're not working
         * with production data.
         */
        if (!get(AxalantPropTypeEnum.VIEW).equals("1")) 
	        set(AxalantPropTypeEnum.PRODDATE, "");

        // PRODDATE is now "" unless VIEW is "1"; storing "" shadows any default rather than
        // removing it.
        leave("ServerProperties", "Properties set");
    }

    /**
     * Set a property, replacing any previous value.
     * @param sKey Property name
     * @param sValue Property value
     * @return The previous value, null if none.
     */
    public Object setProperty(String sKey, String sValue)
    {
        // Stores in this table only, never in the defaults; Hashtable throws NullPointerException
        // for a null key or value.
        return put(sKey, sValue);
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: ServerProperties.java,v 34.5 2007/03/05 16:25:14 brg Exp $";
    }


    /**
     * Get the value of a property, or "" if it is not set.
     */
    String get(AxalantPropTypeEnum prop)
    {
        // Looks at this object, then the defaults, then falls back to "", so callers can call
        // equals without a null check.
        return getProperty(prop.getString(), "");
    }

    /**
     * Get the value of a property, or "" if it is not set.
     */
    String get(String sKey)
    {
        return getProperty(sKey, "");
    }

    /**
     * Set the value of a property.
     */
    void set(AxalantPropTypeEnum prop, String sValue)
    {
        setProperty(prop.getString(), sValue);
    }

    /**
     * This method will accept an AxalantServer's properties for comparison.
     * The property set will be used compared with its value. Supported types
     * of comparison are 'equals' and 'ignoring case'. Return true if the
     * individual property values match, false otherwise.
     * @param compSP properties used for comparison.
     * @return True if properties match, false otherwise.
     * @throws ServerPropertiesException If wrong pwd specified.
     */
    boolean matches(ServerProperties compSP) throws ServerPropertiesException
    {
        enter("matches", "properties = " + compSP);
        boolean bReturnValue = true, bPwdWrong = false;
        // Walks compSP's names including its defaults and stops at the first mismatch, so the
        // password may go unchecked. An empty value in compSP acts as a wildcard, and keys only
        // this object has are not compared.
        for (Enumeration<?> it = compSP.propertyNames(); bReturnValue && it.hasMoreElements();) {
            String key = (String) it.nextElement();

            // Don't write passwords into the trace log.
            boolean bIsPassword = key.equals(AxalantPropTypeEnum.PASSWORD.getString());
            trcMsg("Comparing property type " + key + ", values are <" + (bIsPassword ? "*****" : get(key))
                    + "> and <" + (bIsPassword ? "*****" : compSP.get(key)) + ">");

            if (key.equals(AxalantPropTypeEnum.PASSWORD.getString())) {
                /*
                 * A differing password does not stop the comparison;
                 * it is reported after all properties have been compared.
                 */
                if (!get(key).equals(compSP.get(key))) {
                    // Raised only after the loop, and only if everything else matched; a server
                    // that differs elsewhere just returns false.
                    bPwdWrong = true;
                }
            } else if (key.equals(AxalantPropTypeEnum.TIMEOUT.getString())) {
                /*
                 * The timeout is not compared.
                 */
                continue;
            } else if (compSP.get(key).length() != 0 && !get(key).equalsIgnoreCase(compSP.get(key))) {
                /*
                 * All other properties that are set in the compared
                 * properties must match, ignoring case.
                 */
                bReturnValue = false;
            }
        }

        /*
         * A server with PRIVATE scope never matches.
		 */
		if (get(AxalantPropTypeEnum.SCOPE).equals("PRIVATE"))
		{
			// Checked after the loop, so PRIVATE overrides any match and also suppresses the
			// wrong-password exception.
			bReturnValue = false;
		}

        // Is the password the wrong one? If so, throw a suitable exception...
        if (bReturnValue && bPwdWrong) {
            String sErrMsg = "Error: Wrong password";

            errMsg(sErrMsg + "\n");

            ServerPropertiesException oSPE
            = new ServerPropertiesException(sErrMsg, 53);

            leave("matches", oSPE);
            // Code 53 means every other property matched but the password did not.
            throw oSPE;
        }

        leave("matches", "Return: " + bReturnValue);
        return bReturnValue;
    }

    /**
     * @return the properties for this object in a string...
     */
    public final String toString()
    {
        // propertyNames includes the defaults, so inherited values are printed too; 256 is only an
        // initial capacity.
        StringBuffer s = new StringBuffer(256);
        Enumeration<?> it;

        s.append("{");
        for (it = propertyNames(); it.hasMoreElements();) {
            String key = (String) it.nextElement();
            String val = get(key);

            s.append(key);
            s.append("=");

            /** For security reasons, don't print the password. */
            if (key.equals(AxalantPropTypeEnum.PASSWORD.getString())) {
                s.append("*****");
            } else {
                s.append(val);
            }

            // The separator goes only between entries, e.g. "{A=1, B=2}".
            if (it.hasMoreElements()) {
                s.append(", ");
            }
        }
        s.append("}");

        return s.toString();
    }

    /*----------------------------------------------------------------------*/
    /*                           Logging Methods                            */
    /*----------------------------------------------------------------------*/

    /**
     * Display a FATAL message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void fatalMsg(String msg) {
        Trace.fatalMsg(this, msg);
    }

    /**
     * Display an ERROR message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void errMsg(String msg) {
        Trace.errMsg(this, msg);
    }

    /**
     * Display a WARNING message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void warnMsg(String msg) {
        Trace.warnMsg(this, msg);
    }

    /**
     * Display an INFO message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void infoMsg(String msg) {
        Trace.infoMsg(this, msg);
    }

    /**
     * Display a TRACE message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void trcMsg(String msg) {
        Trace.trcMsg(this, msg);
    }

    /**
     * Display a DEBUG message if tracing is on; otherwise,
     * do nothing.
     * @param msg The message.
     */
    protected void dbgMsg(String msg) {
        Trace.dbgMsg(this, msg);
    }


    /**
     * Encode the trace output for an entry into a method.
     * @param method The name of the method
     * @param params String containing name=value pairs for the method parameters
     */
    protected void enter(String method, String params) {
        Trace.enter(this, method, params);
    }


    /**
     * Encode the trace output for a function return.
     * @param method  The name of the method
     * @param retval  String containing the return value.
     */
    protected void leave(String method, String retval) {
        Trace.leave(this, method, retval);
    }

    /**
     * Encode the trace output for a function that
     * returns due to an exception.
     * @param method The name of the method
     * @param e The exception that was thrown.
     */
    protected void leave(String method, Exception e) {
        Trace.leave(this, method, e);
    }

    /**
     * Is trace-only output enabled?
     * @return true if iJet tracing is enabled.
     */
    protected boolean isTraced() {
        return Trace.isTraced(this);
    }

    /**
     * Is debug output enabled? Debug output is a superset
     * of trace output, which means if you turn debug on,
     * you get both types of messages. If you just turn
     * trace on, you get only trace messages.
     * @return true if iJet debug is enabled
     */
    protected boolean isDebugged() {
        return Trace.isDebugged(this);
    }
}

package com.jalvono.share.trace;

import java.awt.Color;
import java.util.Iterator;
import java.util.Properties;

/**
 * Delegates debug/trace operations to the logger instance.
 *
 * @version    $Revision: 34.4 $
 */
public class Trace  {

	/** Color for informational messages. */
    public static final Color INFO_COLOR = TraceInstance.COLOR_INFO;

	/** Color for trace messages. */
    public static final Color TRACE_COLOR = TraceInstance.COLOR_TRACE;

	/** Color for debug messages. */
    public static final Color DEBUG_COLOR = TraceInstance.COLOR_DEBUG;

	/** Color for warning messages. */
    public static final Color WARN_COLOR = TraceInstance.COLOR_WARN;

	/** Color for error messages. */
    public static final Color ERROR_COLOR = TraceInstance.COLOR_ERROR;

	/** Color for fatal messages. */
    public static final Color FATAL_COLOR = TraceInstance.COLOR_FATAL;

	/** Default output color. */
    public static final Color DEFAULT_COLOR = TraceInstance.COLOR_DEFAULT;

	/** Level for informational messages. */
    public static final String LEVEL_INFO="INFO";

	/** Level for trace messages. */
    public static final String LEVEL_TRACE="TRACE";

	/** Level for debug messages. */
    public static final String LEVEL_DEBUG="DEBUG";

	/** Level for warning messages. */
    public static final String LEVEL_WARN="WARN";

	/** Level for error messages. */
    public static final String LEVEL_ERROR="ERROR";

	/** Level for fatal error messages. */
    public static final String LEVEL_FATAL="FATAL";

	/** Level for unconditional trace messages. */
    public static final String LEVEL_FORCE="FORCE";

	/** Default application name. */
    private static String theAppName="";

    /** Wildcard for all classes. */
    public static final String ALL_CLASSES = "*";

    /** Mask for no trace messages. */
    public static final int MASK_NONE = 0;

    /** Mask for trace trace messages. */
    public static final int MASK_TRACE = 1;

    /** Mask for debug trace messages. */
    public static final int MASK_DEBUG = 2;

	/** Mask for information messages. */
    public static final int MASK_INFO = 4;

	/** Mask for all trace messages. */
    public static final int MASK_ALL = 0x7fffffff;

    /**
     * Constant for constructor entry/leave messages.
     * @see Trace#enter(int,Class,String,String)
     * @see Trace#leave(int,Class,String,String)
     */
    public static final String CONSTRUCTOR = "<init>";    

    /** Instance of trace logger. */
    private static TraceInstance instance;

    static {
        // Runs at class load, so instance is set before any delegate below runs; none of them
        // check it for null. instance has no initializer of its own, so nothing resets it after
        // this block.
        setAppName("");
    }

	/**
	 * Not allowed.
	 * @exception IllegalStateException if called
	 */
	protected Trace() throws IllegalStateException
    {
		// Every subclass constructor must chain to this one, so neither Trace nor a subclass can
		// be created; protected only widens who may call it, not whether it succeeds. All use goes
		// through the static methods.
		throw new IllegalStateException("No instance allowed");
	}

	/**
	 * Sets application logger to use.
	 *
	 * @param appName application name to use
	 */
    public synchronized static void setAppName(String appName)
    {
        // Only this method takes the class lock; the delegates read instance without it, so a call
        // racing with this one may use either the old or the new instance.
        theAppName = appName;
        // Every later static call goes to the instance fetched here. Masks and display settings
        // already set through Trace were applied to whichever instance was current at that time.
        instance = TraceInstance.getInstance(appName);
    }

   /**
     * Returns application name that logger belongs to
     */
    public static String getAppName()
    {
        // Returns the name last passed to setAppName, or "" from the static initializer if it was
        // never called.
        return theAppName;
    }

	/**
	 * Returns logger for a class.
	 *
	 * @param clazz class to get logger for
	 * @return logger for the class
	 */
    public static Logger getLogger(Class<?> clazz)
    {
        // The caller keeps the returned reference, so a later setAppName does not replace a logger
        // already handed out.
        return instance.getLogger(clazz);
    }

	/**
	 * Returns named logger.
	 *
	 * @param loggerName name of the logger
	 * @return named logger
	 */
    public static Logger getLogger(String loggerName)
    {
        return instance.getLogger(loggerName);
    }

	/**
	 * Sets terminal printer.
	 *
	 * @param oTerm terminal printer
	 */
    public static void setTerm(TerminalPrinter oTerm)
    {
        // Applies to the current instance only, like the other setters here; a later setAppName
        // switches to whatever instance it fetches.
        instance.setTerm(oTerm);
    }

	/**
	 * Sets application prompt used at start of message lines. 
	 *
	 * @param sPrompt prompt
	 */
    public static void setPrompt(String sPrompt)
    {
        instance.setPrompt(sPrompt);
    }

	/**
	 * Sets whether the time should be shown. 
	 *
	 * @param bShowTime <code>true</code> to show time, 
     *                  <code>false</code> to not
	 */
    public static void setShowTime(boolean bShowTime)
    {
        instance.setShowTime(bShowTime);
    }

	/**
	 * Sets whether the date should be shown. 
	 *
	 * @param bShowDate <code>true</code> to show date, 
     *                  <code>false</code> to not
	 */
    public static void setShowDate(boolean bShowDate)
    {
        instance.setShowDate(bShowDate);
    }

	/**
	 * Sets whether the object should be shown. 
	 *
	 * @param bShowObject <code>true</code> to show object, 
     *                    <code>false</code> to not
	 */
    public static void setShowObject(boolean bShowObject)
    {
        instance.setShowObject(bShowObject);
    }

	/**
	 * Sets whether the thread should be shown. 
	 *
	 * @param bShowThread <code>true</code> to show thread, 
     *                    <code>false</code> to not
	 */
    public static void setShowThread(boolean bShowThread)
    {
        instance.setShowThread(bShowThread);
    }

	/**
	 * Sets whether exception tracing data should be shown. 
	 *
	 * @param bShowExceptions <code>true</code> to show exception data, 
     *                        <code>false</code> to not
	 */
    public static void setShowExceptions(boolean bShowExceptions)
    {
        instance.setShowExceptions(bShowExceptions);
    }

	/**
	 * Returns whether exception tracing data should be shown. 
	 *
     *  @return <code>true</code> to show exception data, 
     *          <code>false</code> to not
	 */
    public static boolean showExceptions()
    {
        // Same value as getShowExceptions(); both read the current instance.
        return instance.getShowExceptions();
    }

	/**
	 * Returns whether the time should be shown. 
	 *
     *  @return <code>true</code> to show time, 
     *          <code>false</code> to not
	 */
    public static boolean getShowTime()
    {
        return instance.getShowTime();
    }

	/**
	 * Returns whether the date should be shown. 
	 *
     *  @return <code>true</code> to show date, 
     *          <code>false</code> to not
	 */
    public static boolean getShowDate()
    {
        return instance.getShowDate();
    }

	/**
	 * Returns whether the object should be shown. 
	 *
     *  @return <code>true</code> to show object, 
     *          <code>false</code> to not
	 */
    public static boolean getShowObject()
    {
        return instance.getShowObject();
    }

	/**
	 * Returns whether the thread should be shown. 
	 *
     *  @return <code>true</code> to show thread, 
     *          <code>false</code> to not
	 */
    public static boolean getShowThread()
    {
        return instance.getShowThread();
    }

	/**
	 * Returns whether the application name should be shown. 
	 *
     *  @return <code>true</code> to show application name, 
     *          <code>false</code> to not
	 */
    public static boolean getShowAppName()
    {
        return instance.getShowAppName();
    }

	/**
	 * Returns whether exception tracing data should be shown. 
	 *
     *  @return <code>true</code> to show exception data, 
     *          <code>false</code> to not
	 */
    public static boolean getShowExceptions()
    {
        return instance.getShowExceptions();
    }

	/**
	 * Returns terminal printer to use for error messages.
	 *
	 * @return terminal printer
	 */
    public static TerminalPrinter getTerm()
    {
        return instance.getTerm();
    }

	/**
	 * Formats a message with the application name and object data.
	 *
	 * @param msg message to format
	 * @return formatted trace logger message
	 */
    public static StringBuffer formatMessage(String msg)
    {
        return instance.formatMessage(msg);
    }

    /**
     * Formats a message with the application name and object data.
     *
     * @param msg message to format 
     * @param detailed whether a detailed message should be returned
     * @return formatted trace logger message 
     */
    public static StringBuffer formatMessage(String msg, boolean detailed)
    {
        return instance.formatMessage(msg, detailed);
    }

	/**
	 * Adds standard message overhead to message and sends it to the terminal or
     * the logger as appropriate.
	 *
	 * @param msg message to print
	 */
    public static void printMessage(String msg)
    {
        instance.printMessage(msg);
    }

	/**
	 * Prints an error message.
	 *
	 * @param msg error message
	 */
    public static void errMsg(String msg)
    {
        instance.errMsg(msg);
    }

	/**
	 * Prints a message to the standard output.
	 *
	 * @param msg message to print
	 */
    public static void print(String msg)
    {
        instance.print(msg);
    }

	/**
	 * Prints a stack trace to the terminal.
	 *
	 * @param t exception to print
	 */
    public static void printStackTrace(Throwable t)
    {
        instance.printStackTrace(t);
    }

	/**
	 * Prints a stack trace to the terminal.
	 *
     * @param clazz class where stack trace came from
	 * @param t exception to print
	 */
    public static void printStackTrace(Class<?> clazz, Throwable t)
    {
        instance.printStackTrace(clazz, t);

    }

	/**
	 * Prints a stack trace to the terminal.
	 *
     * @param obj Object where stack trace came from
	 * @param t exception to print
	 */
    public static void printStackTrace(Object obj, Throwable t)
    {
        instance.printStackTrace(obj, t);
    }

	/**
	 * Returns the class prompt used for messages from a class.
	 *
     * @param clazz class to get prompt for
	 * @return class prompt message
	 */
    public static String getClassPrompt(Class<?> clazz)
    {
        return instance.getClassPrompt(clazz);
    }

    /**
     * Returns the class prompt used for messages from a class.
     *
     * @param obj Object to get prompt for
     * @return class prompt message
     */
    public static String getObjectPrompt(Object obj)
    {
        return instance.getObjectPrompt(obj);
    }

	/**
	 * Sets the debug mask for a class.
	 *
     * @param clazz the class to set mask for
	 * @param iMask the mask to use
	 */
    public static void setMask(Class<?> clazz, int iMask)
    {
        // Masks are bit sets: MASK_TRACE | MASK_DEBUG is 3, adding MASK_INFO gives 7, and MASK_ALL
        // (0x7fffffff) sets every bit but the sign bit. MASK_NONE (0) sets none.
        instance.setMask(clazz, iMask);
    }

	/**
	 * Sets the debug mask for a class.
	 *
     * @param className the class to set mask for
	 * @param iMask the mask to use
	 */
    public static void setMask(String className, int iMask)
    {
        // Keyed by name, so a mask can be set without holding a Class reference.
        instance.setMask(className, iMask);
    }

	/**
	 * Sets the default mask.
	 *
	 * @param iMask the mask to use
	 */
    public static void setMask(int iMask)
    {
        // getMask(String) falls back to this default for classes that have no mask of their own.
        instance.setMask(iMask);
    }

	/**
	 * Returns the default mask.
	 *
	 * @return the mask
	 */
    public static int getMask()
    {
        return instance.getMask();
    }

	/**
	 * Returns the debug mask for a class.
	 *
     * @param clazz the class to get mask for
	 * @return the mask
	 */
    public static int getMask(Class<?> clazz)
    {
        return instance.getMask(clazz);
    }

	/**
	 * Returns the debug mask for a class.
	 *
     * @param clazz the class to get mask for
     * @param bDefault <code>true</code> to apply the default mask if no mask found 
	 * @return the mask
	 */
    public static int getMask(Class<?> clazz, boolean bDefault)
    {
        // With bDefault false, the class's own mask is returned without falling back to the
        // default mask.
        return instance.getMask(clazz, bDefault);
    }

	/**
	 * Returns the debug mask for a class. Applies the default mask if
     * no mask found.
	 *
     * @param className the classname to get mask for
	 * @return the mask
	 */
    public static int getMask(String className)
    {
        return instance.getMask(className);
    }

	/**
	 * Adds to the debug mask for a class.
	 *
     * @param clazz the class to get set mask for
	 * @param iMask the mask to add
	 */
    public static void addMask(Class<?> clazz, int iMask)
    {
        instance.addMask(clazz, iMask);
    }

	/**
	 * Adds to the debug mask for a class.
	 *
     * @param className the class to get set mask for
	 * @param iMask the mask to add
	 */
    public static void addMask(String className, int iMask)
    {
        instance.addMask(className, iMask);
    }

    /**
     * Adds the specified mask to all classes within the specified package.
     *
     * @param sPackage the package to add the mask to
     * @param iMask the mask to add
     * @see #ALL_CLASSES
     */
    public static void addPackageMask(String sPackage, int iMask)
    {
        // sPackage may be ALL_CLASSES ("*"), the wildcard named in the contract above.
        instance.addPackageMask(sPackage, iMask);
    }

    /**
     * Returns the mask used for all classes in the specified package.
     *
     * @param sPackage the package to get the mask for
     * @return the mask for the package
     */
    public static int getPackageMask(String sPackage)
    {
        return instance.getPackageMask(sPackage);
    }

    /**
     * Removes a mask for a certain package.
     *
     * @param sPackage the package to remove the mask from
     * @param iMask mask to remove
     * @see #ALL_CLASSES
     */
    public static void removePackageMask(String sPackage, int iMask)
    {
        // Takes the same package names as addPackageMask, including ALL_CLASSES.
        instance.removePackageMask(sPackage, iMask);
    }

    
	/**
	 * Adds to the default debug mask.
	 *
	 * @param iMask the mask to add
	 */
    public static void addMask(int iMask)
    {
        instance.addMask(iMask);
    }

	/**
	 * Removes from the debug mask for a class.
	 *
     * @param clazz the class to get remove mask from
	 * @param iMask the mask to remove
	 */
    public static void removeMask(Class<?> clazz, int iMask)
    {
        instance.removeMask(clazz, iMask);
    }

	/**
	 * Removes from the debug mask for a class.
	 *
     * @param className the class to get remove mask from
	 * @param iMask the mask to remove
	 */
    public static void removeMask(String className, int iMask)
    {
        instance.removeMask(className, iMask);
    }

	/**
	 * Removes from the default debug mask.
	 *
	 * @param iMask the mask to remove
	 */
    public static void removeMask(int iMask)
    {
        instance.removeMask(iMask);
    }
    
    /**
     * Loads/reloads masks for all classes.
     */
    public void loadMasks(Properties props)
    {
        // Replaces the masks on the current instance from props; loadState(Properties) also does
        // this as part of loading state.
        instance.loadMasks(props);
    }

	/**
	 * Loads trace logger state from the specified properties. Loads masks as well.
	 *
	 * @param oProp properties to load from
	 */
    public static void loadState(Properties oProp)
    {
        instance.loadState(oProp);
    }

	/**
	 * Loads trace logger state from the specified properties. Optionally loads masks as well.
	 *
	 * @param oProp properties to load from
     * @param bLoadMasks <code>true</code> to load masks as well
	 */
    public static void loadState(Properties oProp, boolean bLoadMasks)
    {
        // With bLoadMasks false, the current masks are kept and only the other state is read.
        instance.loadState(oProp, bLoadMasks);
    }

	/**
	 * Saves trace logger state into the specified properties. Saves masks as well.
	 *
	 * @param oProp properties to save into
	 */
    public static void saveState(Properties oProp)
    {
        instance.saveState(oProp);
    }

	/**
	 * Saves trace logger state into the specified properties. Optionally saves masks as well.
	 *
	 * @param oProp properties to save into
     * @param bSaveMasks <code>true</code> to save masks as well
	 */
    public static void saveState(Properties oProp, boolean bSaveMasks)
    {
        // With bSaveMasks false, masks are left out of oProp; loadState(oProp, true) then finds
        // none to load.
        instance.saveState(oProp, bSaveMasks);
    }
    

    /**
     * Returns a list of class names for which masks exist.
     *
     * @return iterator of Class names (Strings)
     */
    public static Iterator<String> classNameIterator()
    {
        // Names come from the instance current at call time.
        return instance.classNameIterator();
    }

    /**
     * Returns a list of package names for which masks exist.
     *
     * @return iterator of package names (Strings)
     */
    public static Iterator<String> packageNameIterator()
    {
        return instance.packageNameIterator();
    }



	/**
	 * Prints a warning message.
	 *
	 * @param msg message to print
	 */
    public static void warnMsg(String msg)
    {
        instance.warnMsg(msg);
    }

	/**
	 * Prints a warning message. Tells where it came from.
	 *
     * @param clazz class where message came from
	 * @param msg message to print
	 */
    public static void warnMsg(Class<?> clazz, String msg)
    {
        // A Class argument selects the Class overloads; any other reference, including this,
        // selects the Object ones. The same holds for errMsg, fatalMsg, dbgMsg, trcMsg, infoMsg,
        // enter and leave.
        instance.warnMsg(clazz, msg);
    }

	/**
	 * Prints a warning message. Tells where it came from.
	 *
     * @param obj Object where message came from
	 * @param msg message to print
	 */
    public static void warnMsg(Object obj, String msg)
    {
        instance.warnMsg(obj, msg);
    }

	/**
	 * Prints a warning message. Tells where it came from.
	 *
     * @param clazz class where warning came from
	 * @param t exception to print
	 */
    public static void warnMsg(Class<?> clazz, Throwable t)
    {
        // A bare null as the last argument fits both the String and the Throwable overloads and
        // will not compile; cast it to the intended type.
        instance.warnMsg(clazz, t);
    }

	/**
	 * Prints a warning message. Tells where it came from.
	 *
     * @param obj Object where warning came from
	 * @param t exception to print
	 */
    public static void warnMsg(Object obj, Throwable t)
    {
        instance.warnMsg(obj, t);
    }

	/**
	 * Prints an error message. Tells where it came from.
	 *
     * @param clazz class where error came from
	 * @param msg error message to print
	 */
    public static void errMsg(Class<?> clazz, String msg)
    {
        instance.errMsg(clazz, msg);
    }

	/**
	 * Prints a error message. Tells where it came from.
	 *
     * @param obj Object where error came from
	 * @param msg error message to print
	 */
    public static void errMsg(Object obj, String msg)
    {
        instance.errMsg(obj, msg);
    }

	/**
	 * Prints an error message. Tells where it came from.
	 *
     * @param clazz class where error came from
	 * @param t exception to print
	 */
    public static void errMsg(Class<?> clazz, Throwable t)
    {
        instance.errMsg(clazz, t);
    }

	/**
	 * Prints an error message. Tells where it came from.
	 *
     * @param obj Object where error came from
	 * @param t exception to print
	 */
    public static void errMsg(Object obj, Throwable t)
    {
        instance.errMsg(obj, t);
    }

	/**
	 * Prints a fatal message.
	 *
	 * @param msg fatal message to print
	 */
    public static void fatalMsg(String msg)
    {
        instance.fatalMsg(msg);
    }

	/**
	 * Prints a fatal error message. Tells where it came from.
	 *
     * @param clazz class where fatal error message came from
	 * @param msg fatal error message to print
	 */
    public static void fatalMsg(Class<?> clazz, String msg)
    {
        instance.fatalMsg(clazz, msg);
    }

	/**
	 * Prints a fatal error message. Tells where it came from.
	 *
     * @param obj Object where fatal error message came from
	 * @param msg fatal error message to print
	 */
    public static void fatalMsg(Object obj, String msg)
    {
        instance.fatalMsg(obj, msg);
    }

	/**
	 * Prints a fatal error message. Tells where it came from.
	 *
     * @param clazz class where fatal error came from
	 * @param t exception to print
	 */
    public static void fatalMsg(Class<?> clazz, Throwable t)
    {
        instance.fatalMsg(clazz, t);
    }

  	/**
	 * Prints a fatal error message. Tells where it came from.
	 *
     * @param obj Object where fatal error came from
	 * @param t exception to print
	 */
    public static void fatalMsg(Object obj, Throwable t)
    {
        instance.fatalMsg(obj, t);
    }

	/**
	 * Prints a debug message. Only prints it if debugged.
	 *
	 * @param msg debug message to print
	 */
    public static void dbgMsg(String msg)
    {
        instance.dbgMsg(msg);
    }

	/**
	 * Prints a debug message. Tells where it came from. Only prints it if
     * the containing class is debugged.
	 *
     * @param clazz class where debug message came from
	 * @param msg debug message to print
	 */
    public static void dbgMsg(Class<?> clazz, String msg)
    {
        instance.dbgMsg(clazz, msg);
    }

    /**
     * Prints a debug message. Tells where it came from. Only prints it if
     * the containing class instance is debugged.
     *
     * @param obj Object where debug message came from
     * @param msg debug message to print
     */
    public static void dbgMsg(Object obj, String msg)
    {
        instance.dbgMsg(obj, msg);
    }

	/**
	 * Prints a trace message. Doesn't print it unless traced.
	 *
	 * @param msg trace message to print
	 */
    public static void trcMsg(String msg)
    {
        instance.trcMsg(msg);
    }

	/**
	 * Prints a trace message. Tells where it came from. Only prints it if
     * the containing class is traced.
	 *
     * @param clazz class where trace message came from
	 * @param msg trace message to print
	 */
    public static void trcMsg(Class<?> clazz, String msg)
    {
        instance.trcMsg(clazz, msg);
    }

    /**
     * Prints a trace message. Tells where it came from. Only prints it if
     * the containing class instance is traced.
     *
     * @param obj Object where trace message came from
     * @param msg trace message to print
     */
    public static void trcMsg(Object obj, String msg)
    {
        instance.trcMsg(obj, msg);
    }

	/**
	 * Prints a message/exception if it matches the mask provided.
	 *
	 * @param iMask debug mask
	 * @param clazz class where message came from
	 * @param msg message or exception (as String) to print
	 */
    public static void print(int iMask, Class<?> clazz, String msg)
    {
        // Prints only when iMask matches the mask held for clazz, so each call site decides which
        // bit it belongs to.
        instance.print(iMask, clazz, msg);
    }

	/**
	 * Prints a message/exception if it matches the mask provided.
	 *
	 * @param iMask debug mask
	 * @param obj Object where message came from
	 * @param msg message or exception (as String) to print
	 */
    public static void print(int iMask, Object obj, String msg)
    {
        instance.print(iMask, obj, msg);
    }

	/**
	 * Prints a method entry message if the mask is non-zero.
	 *
	 * @param iMask reference mask in case log flags changes
	 * @param clazz class where method being entered is contained
	 * @param sMethod name of method being entered
	 * @param sParams parameters, if any, to the method being entered
	 */
    public static void enter(int iMask, Class<?> clazz, String sMethod, String sParams)
    {
        // By the contract above, an iMask of 0 suppresses the entry message. Pass CONSTRUCTOR as
        // sMethod for constructor entries.
        instance.enter(iMask, clazz, sMethod, sParams);
    }

    /**
     * Prints a method entry message if traced.
     *
     * @param clazz class where method being entered is contained
     * @param sMethod name of method being entered
     * @param sParams parameters, if any, to the method being entered
     */
    public static void enter(Class<?> clazz, String sMethod, String sParams)
    {
        instance.enter(clazz, sMethod, sParams);
    }

    /**
     * Prints a method entry message if traced.
     *
     * @param obj object where method is contained
     * @param sMethod name of method being entered
     * @param sParams parameters, if any, to the method being entered
     */
    public static void enter(Object obj, String sMethod, String sParams)
    {
        instance.enter(obj, sMethod, sParams);
    }

    /**
     * Prints a standard method entry message presuming a method
     * name of CONSTRUCTOR.
     *
     * @param str the class where the object is contained
     */
    public static void enter(String str)
    {
        // Uses CONSTRUCTOR ("<init>") as the method name; pair it with leave(String).
        instance.enter(str);
    }

	/**
	 *  Prints standard method exit message if debugged or traced, depending
     *  on the class and mask
	 *
     *  @param iMask the mask value to compare with
	 *  @param clazz the class where the object is contained
	 *  @param sMethod the name of the method that is exiting
	 *  @param sValue the return value, if any, of the method that is exiting
	 */
    public static void leave(int iMask, Class<?> clazz, String sMethod, String sValue)
    {
        // The Exception overload with the same first three parameters prints a stack trace instead
        // of a return value.
        instance.leave(iMask, clazz, sMethod, sValue);
    }

	/**
	 *  Prints standard method exit message if traced.
	 *
	 *  @param clazz the class where the object is contained
	 *  @param method the name of the method that is exiting
	 *  @param sValue the return value, if any, of the method that is exiting
	 */
    public static void leave(Class<?> clazz, String method, String sValue)
    {
        instance.leave(clazz, method, sValue);
    }

    /**
     *  Prints standard method exit message if debugged or traced.
     *
     *  @param obj the object of interest
     *  @param method the name of the method that is exiting
     *  @param sValue the return value, if any, of the method that is exiting
     */
    public static void leave(Object obj, String method, String sValue)
    {
        instance.leave(obj, method, sValue);
    }

    /**
     * Prints a standard method exit message presuming a method
     * name of CONSTRUCTOR and if <code>Trace.isTraced(clazz)</code> 
     * is <code>true</code>.
     *
     * @param str return values as a string
     */
    public static void leave(String str)
    {
        // Counterpart of enter(String); the method name is taken as CONSTRUCTOR as well.
        instance.leave(str);
    }





	/**
	 * Prints a stack trace to the trace output file if debugged.
	 *
     * @param iMask the mask to compare with
	 * @param clazz class where error or warning message came from
	 * @param sMethod the name of the method that is exiting
	 * @param e exception to print
	 */
    public static void leave(int iMask, Class<?> clazz, String sMethod, Exception e)
    {
        // The exception overloads of leave take Exception, not Throwable, so an Error matches none
        // of them; printStackTrace and errMsg accept any Throwable.
        instance.leave(iMask, clazz, sMethod, e);
    }

	/**
	 * Prints a stack trace to the trace output file if debugged.
	 *
     * @param clazz class where error or warning message came from
	 * @param sMethod the name of the method that is exiting
	 * @param e exception to print
	 */
    public static void leave(Class<?> clazz, String sMethod, Exception e)
    {
        instance.leave(clazz, sMethod, e);
    }


	/**
	 * Prints a stack trace to the trace output file if debugged.
	 *
     * @param obj instance where error or warning came from
	 * @param sMethod the name of the method that is exiting
	 * @param e exception to print
	 */
    public static void leave(Object obj, String sMethod, Exception e)
    {
        instance.leave(obj, sMethod, e);
    }

    /**
	 * Prints a stack trace to the trace output file.
	 *
	 * @param e exception to print
	 */
    public static void leave(Exception e)
    {
        instance.leave(e);
    }

	/**
	 * Returns <code>true</code> if a class is being debugged.
	 *  Debugging is used for showing warning and error messages.
	 *
     * @param clazz the class to check for being debugged
	 * @return the directive for whether this class is debugged
	 */
    public static boolean isDebugged(Class<?> clazz)
    {
        return instance.isDebugged(clazz);
    }

	/**
	 * Returns <code>true</code> if a class instance is being debugged.
	 *  Debugging is used for showing warning and error messages.  
     * This method calls <code>isDebugged(Class)</code> with the 
     * 'object-most' class.
	 *
     * @param obj the object of interest
	 * @return the directive for whether this class is debugged
	 */
    public static boolean isDebugged(Object obj)
    {
        // Per the contract above, the check uses the object's own runtime class, not a declared
        // type.
        return instance.isDebugged(obj);
    }

	/**
	 * Returns <code>true</code> if a class is being traced.
	 *  Tracing is used for showing trace statements.
	 *
     * @param clazz the class to check for being traced
	 * @return the directive for whether this class is traced
	 */
    public static boolean isTraced(Class<?> clazz)
    {
        return instance.isTraced(clazz);
    }


	/**
	 * Returns <code>true</code> if an object is being traced.
	 *  Tracing is used for showing trace statements.
	 *
     * @param obj the object to check for being traced
	 * @return the directive for whether this class is traced
	 */
    public static boolean isTraced(Object obj)
    {
        return instance.isTraced(obj);
    }


    /**
     * Returns <code>true</code> if the specified class has the 
     * specified mask enabled.
     *
     * @param clazz the class to check
     * @param mask the mask to check for
     * @return whether the class has the mask
     */
    public static boolean hasMask(Class<?> clazz, int mask)
    {
        return instance.hasMask(clazz, mask);
    }


	/**
	 * Extracts and returns a package name from the given class 
	 *
	 * @param c the class to show the package name for
	 * @return the package name
	 */
    public static String getPackageName(Class<?> c)
    {
        // Static on TraceInstance, so the result does not depend on the app name or on which
        // instance is current.
        return TraceInstance.getPackageName(c);
    }

	/**
	 * Extracts and returns a package name from the given classname 
	 *
     * @param className the classname to show the package name for
	 * @return the package name
	 */
    public static String getPackageName(String className)
    {
        return TraceInstance.getPackageName(className);
    }

	/**
	 * Gets system information.
	 *
	 * @return system information
	 */
    public static String getSystemInfo()
    {
        return instance.getSystemInfo();
    }

	/**
	 * Output system information at fatal error level.
	 */
    public static void systemInfoMsg()
    {
        instance.systemInfoMsg();
    }

	/**
	 * Output informational message.
	 *
	 * @param msg informational message
	 */
    public static void infoMsg(String msg)
    {
        instance.infoMsg(msg);
    }

	/**
	 * Force output message.
	 *
	 * @param msg informational message
	 */
    public static void forceMsg(String msg)
    {
        instance.forceMsg(msg);
    }

	/**
	 * Output informational message.
	 *
     * @param clazz class informational message came from
	 * @param msg informational message
	 */
    public static void infoMsg(Class<?> clazz, String msg)
    {
        instance.infoMsg(clazz, msg);
    }

	/**
	 * Output informational message.
	 *
     * @param obj Object informational message came from
	 * @param msg informational message
	 */
    public static void infoMsg(Object obj, String msg)
    {
        instance.infoMsg(obj, msg);
    }

	/**
	 * Returns <code>true</code> if log4j is supposed to be used by 
     * logger instance.  When first starting an instance, the value of
     * whether log4j is enabled is derived from log4j being present and 
     * enabled (system property <code>log4j.Enabled</code> has value 
     * "1" or "true").
     * 
	 * @return if log4j is enabled
	 */
    public static boolean isLog4jAvailable()
    {
        return instance.isLog4jAvailable();
    }

    /**
     * Returns <code>true</code> if log4j is supposed to be used by 
     * logger instance.  When first starting an instance, the value of
     * whether log4j is enabled is derived from log4j being present and 
     * enabled (system property <code>log4j.Enabled</code> has value 
     * "1" or "true") and the logger being configured/enabled.
     * 
     * @return if log4j is enabled
     */
    public static boolean isLog4jEnabled()
    {
        // Can be false while isLog4jAvailable is true, for example after disableLog4j.
        return instance.isLog4jEnabled();
    }

    /**
     * Reconfigures log4j using the properties provided.  Sets 
     * {@link Trace#isLog4jAvailable} to <code>true</code> and if 
     * the properties are not <code>null</code>, sets 
     * {@link Trace#isLog4jEnabled}  to <code>true</code> if 
     * the {@link Trace#getAppName() app name} is found in the
     * log4j properties.
     *
     * @param props log4j properties
     */
    public static void reconfigureLog4j(Properties props)
    {
        // With null props only availability is set; enabling also needs the app name to appear in
        // the log4j properties.
        instance.reconfigureLog4j(props);
    }

    /**
     * Modifies the flag controlling whether log4j is enabled on the particular
     * instance.  Setting it to <code>true</code> does not enable log4j if log4j is not
     * available. 
     */
    public static void enableLog4j()
    {
        // Has no effect while log4j is not available.
        instance.enableLog4j();
    }

    /**
     * Modifies the flag controlling whether log4j is enabled on the particular
     * instance and updates the properties pertaining to log4j to mimic 
     * the state of the trace logger.  
     *
     * @param props properties to set logging state in
     * @see Trace#enableLog4j()
     */
    public static void enableLog4j(Properties props)
    {
        instance.enableLog4j(props);
    }

    /**
     * Disables log4j on the instance.  Leaves isLog4jAvailable set to <code>true</code>
     * but sets isLog4jEnabled to <code>false</code>.  If log4j is not available to be used,
     * no action is taken.
     */
    public static void disableLog4j()
    {
        // Availability stays true here, so a later enableLog4j can switch log4j back on.
        instance.disableLog4j();
    }

    public String getRCSId()
    {
        // Returns the same fixed string as getClassRCSId().
        return getClassRCSId();
    }

    /**
     * A fixed literal; it does not change at run time.
     */
    public static String getClassRCSId()
    {
        return "$Id: Trace.java,v 34.4 2007/05/29 14:59:44 jdoe Exp $";
    }

    /**
     * Passes className to the current instance's removeClass.
     */
    public static void removeClass(String className)
    {
        instance.removeClass(className);
    }

    /**
     * Returns an instance of the trace parser, used to parse 
     * trace logging data based on how the logger is configured.  
     * 
     * @return trace parser
	 */
    public static TraceInstance.TraceParser getTraceParser()
    {
        // The parser comes from the instance current at call time; fetch it again after
        // setAppName.
        return instance.getTraceParser();
    }

}

package com.jalvono.share.trace;

import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.log4j.Log4jSupport;
import com.jalvono.share.util.TypedProperties;

import java.awt.Color;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * TraceInstance is a framework for adding class level debug and trace
 * information to an application.
 * <p>
 * TraceInstance allows to mask tracing and debugging information on a
 * class or package basis.
 * <p>
 * In normal operation, the default masks are off. Masks and display options
 * can be loaded from and saved to properties. Log4j's
 * <code>log4j.logger.*</code> properties are also read as masks.
 * <p>
 * Messages are printed to a {@link TerminalPrinter} if one is set, to Log4j
 * if it is enabled, or to System.err otherwise.
 * <p>
 * One instance exists per application name, see {@link #getInstance(String)}.
 */
public class TraceInstance implements Cloneable {

	static {
		// Fall back to "\n" if the line separator can't be read.
		try {
			theLineSeparator = System.getProperty("line.separator");
		} catch (Throwable t) {
			System.err.println("TraceInstance: Could not get line separator: " + t);
		}
		// The field is read through the class name because reading a static field by simple name
		// before its declaration is an illegal forward reference. The assignments above are
		// allowed. A null or unreadable property leaves "\n".
		if (TraceInstance.theLineSeparator == null) {
			theLineSeparator = "\n";
		}
	}

	/**
	 * Abstract base class for {@link Logger} implementations.
	 */
	abstract class AbstractLoggerImpl implements Logger {
		/**
		 * Inner class: each logger reads the masks of its TraceInstance at every call, so mask
		 * changes also apply to loggers handed out earlier.
		 */
		private String theCategory;
		
		AbstractLoggerImpl(String category) {
			theCategory = category;
		}
		
		public String getCategory() {
			return theCategory;
		}
		
		public final void log(String level, String msg) {
			log(level, msg, null);
		}

		public final void log(String level, Object msg) {
			// A Throwable is logged both as its text and as the throwable. msg must not be null,
			// since toString is called on it.
			if (msg instanceof Throwable) {
				log(level, msg.toString(), (Throwable) msg);
			} else {
				log(level, msg.toString(), null);
			}
		}

		public final void debug(String msg) {
			debug(msg, null);
		}
		
		public final void debug(String msg, Throwable t) {
			if (isDebugEnabled()) {
				log("DEBUG", msg, t);
			}
		}

		public final void debug(Object msg) {
			if (isDebugEnabled()) {
				log("DEBUG", msg);
			}
		}

		public final void trace(String msg, Throwable t) {
			if (isTraceEnabled()) {
				log("TRACE", msg, t);
			}
		}

		public final void trace(String msg) {
			trace(msg, null);
		}

		public final void trace(Object msg) {
			if (isTraceEnabled()) {
				log("TRACE", msg);
			}
		}

		public void printStackTrace(Throwable t) {
			if (isTraceEnabled()) {
				// Goes through the static Trace class, not through this instance.
				Trace.printStackTrace(t);
			}
		}

		public final void info(String msg) {
			info(msg, null);
		}

		public final void info(String msg, Throwable t) {
			// INFO, WARN, ERROR, FATAL and FORCE are not checked against any mask here. Only debug
			// and trace calls are filtered.
			log("INFO", msg, t);
		}

		public final void info(Object msg) {
			log("INFO", msg);
		}

		public final void warn(String msg) {
			warn(msg, null);
		}
		
		public final void warn(String msg, Throwable t) {
			log("WARN", msg, t);
		}

		public final void warn(Object msg) {
			log("WARN", msg);
		}

		public final void error(String msg) {
			error(msg, null);
		}
		
		public final void error(String msg, Throwable t) {
			log("ERROR", msg, t);
		}

		public final void error(Object msg) {
			log("ERROR", msg);
		}

		public final void fatal(String msg) {
			log("FATAL", msg);
		}
		
		public final void fatal(Object msg) {
			log("FATAL", msg);
		}

		public final void fatal(String msg, Throwable t) {
			log("FATAL", msg, t);
		}
		
		public final void enter(String method, String params) {
			if (isTraceEnabled()) {
				if (method == null) {
					method = CONSTRUCTOR;
				}				
				log("TRACE", "Entering " + method + "(" + params + ")");
			}
		}
		
		public final void leave(String method, String msg) {
			if (isTraceEnabled()) {
				if (method == null) {
					method = CONSTRUCTOR;
				}
				log("TRACE", "Leaving " + method + " " + msg);
			}
		}

		public final void leave(String method, Throwable t) {
			if (isTraceEnabled()) {
				// Unlike the other enter and leave forms, this one prints a null method name as
				// "null".
				log("TRACE", "Leaving " + method + " with " + t);
			}
		}
		
		public final void force(String msg) {
			log("FORCE", msg);
		}
		
		public final void force(Object msg) {
			log("FORCE", msg);
		}
		
		public final void force(String msg, Throwable t) {
			log("FORCE", msg, t);
		}
	}

	/**
	 * Logger implementation with named category.
	 */
	final class NamedLoggerImpl extends AbstractLoggerImpl {
		private String theName;
			
		public NamedLoggerImpl(String name) {		
			super(name);
			theName = name;
		}

		public void log(String level, String msg, Throwable t) {
			// logMessage checks no mask; the filtering happens in the callers above.
			logMessage(theName, null, msg, level);
			if (t != null) {
				// The stack trace also appears when exceptions are always shown, even if tracing
				// is off for this name.
				if (theShowExceptionsFlag || isTraceEnabled()) {
					TraceInstance.this.printStackTrace(t);
				}
			}
		}
		
		public boolean isDebugEnabled() {
			return hasNamedMask(MASK_DEBUG);
		}

		public boolean isTraceEnabled() {
			return hasNamedMask(MASK_TRACE);
		}
		
		public boolean isInfoEnabled() {
			return hasNamedMask(MASK_INFO);
		}

		private boolean hasNamedMask(int iFlag) {
			// There is no declaring-class fallback as for class loggers. The name's own entry, the
			// mask of its package and the default mask are ORed, e.g. "a.b.C" uses package "a.b".
			return theEnabledFlag && ((getMask(theName)
				| getPackageMask(getPackageName(theName)) | getMask()) & iFlag) != 0;
		}

		public boolean isEnabledFor(String level) {
			return TraceInstance.this.isLogEnabledFor(theName, level);
		}
	}
	
	/**
	 * Logger implementation with the class as category.
	 */
	final class ClassLoggerImpl extends AbstractLoggerImpl {
		private Class theClass;
		
		public ClassLoggerImpl(Class aClass) {
			super(aClass.getName());
			theClass = aClass;
		}

		public void log(String level, String msg, Throwable t) {
			logMessage(theClass, null, msg, level);
			if (t != null) {
				// printStackTrace(Class, Throwable) applies the same rule: the show-exceptions
				// flag, or tracing on for the class.
				TraceInstance.this.printStackTrace(theClass, t);
			}
		}
		
		public boolean isDebugEnabled() {
			return TraceInstance.this.isDebugged(theClass);
		}

		public boolean isTraceEnabled() {
			return TraceInstance.this.isTraced(theClass);
		}

		public boolean isInfoEnabled() {
			return TraceInstance.this.isInfoEnabled(theClass);
		}

		public boolean isEnabledFor(String level) {
			return TraceInstance.this.isLogEnabledFor(theClass, level);
		}
	}
	
	/** A constant that indicates the default mask */
	public static final String ALL_CLASSES	= "*";

	/** All tracing turned off. */
	public static final int MASK_NONE	= 0;

	/** Tracing permitted */
	public static final int MASK_TRACE	= 0x00000001;

	/** Debugging permitted */
	public static final int MASK_DEBUG	= 0x00000002;

	/** Info permitted */
	public static final int MASK_INFO	= 0x00000004;

	/** All tracing and debugging turned on. */
	public static final int MASK_ALL	= 0x7FFFFFFF;
	
	/**
	 * "<init>" is the name the JVM gives constructors, as it appears in stack traces.
	 */
	public static final String CONSTRUCTOR = "<init>";
		
	/**
	 * Standard colors for log levels.
	 */
	public static final Color COLOR_INFO = Color.black;
	public static final Color COLOR_TRACE = Color.green.darker();
	public static final Color COLOR_DEBUG = Color.blue;
	public static final Color COLOR_WARN = Color.red;
	public static final Color COLOR_ERROR = COLOR_WARN.darker(); 
	public static final Color COLOR_FATAL = COLOR_ERROR.darker(); 
	/**
	 * getColor returns this for levels without an entry, for example FORCE, which the constructor
	 * gives no color.
	 */
	public static final Color COLOR_DEFAULT = COLOR_INFO;
	
	/** 
	 * Standard log levels.
	 */
	public static final String LEVEL_INFO = "INFO";
 	public static final String LEVEL_TRACE = "TRACE";
	public static final String LEVEL_DEBUG = "DEBUG";
	public static final String LEVEL_WARN = "WARN";
	public static final String LEVEL_ERROR = "ERROR";
	public static final String LEVEL_FATAL = "FATAL";
	public static final String LEVEL_FORCE = "FORCE";
	
	/** The prefix for all properties related to the tracing package */
	private static final String TRACE_PROP 		       = "Trace.";
	/**
	 * Mask keys end in a class or package name, e.g. "Trace.Mask.com.x.Foo=3" or
	 * "Trace.PackageMask.com.x=1". "Trace.Mask.*" sets the default mask. Mask values are decimal.
	 */
	private static final String TRACE_PROP_MASK		   = "Trace.Mask.";
	private static final String TRACE_PROP_PACKAGEMASK = "Trace.PackageMask.";
	/**
	 * Log4j's older "category" prefix is read the same way as "logger".
	 */
	private static final String TRACE_PROP_MASK_LOG4J_OLD = "log4j.category.";
	private static final String TRACE_PROP_MASK_LOG4J = "log4j.logger.";
	private static final String TRACE_PROP_MASK_LOG4J_ROOT = "log4j.rootCategory";

	/** Enable or disable tracing */
	private static final String TRACE_PROP_ENABLED = TRACE_PROP + "Enabled";

	/** The property used to indicate if timing should be shown */
	private static final String TRACE_PROP_SHOWTIME = TRACE_PROP + "ShowTime";
	
	/** The property used to indicate if thread names should be shown */
	private static final String TRACE_PROP_SHOWTHREAD = TRACE_PROP + "ShowThread";
	
	/** The property used to indicate if the application name 
	 * should be shown */
	private static final String TRACE_PROP_SHOWAPPNAME = TRACE_PROP + "ShowAppName";

	/** The property used to indicate if date should be shown */
	private static final String TRACE_PROP_SHOWDATE = TRACE_PROP + "ShowDate";
	
	/** The property used to indicate if object information should be shown */
	private static final String TRACE_PROP_SHOWOBJECT = TRACE_PROP + "ShowObject";
	
	/** The property used to indicate if exceptions should always 
	 * be printed via stack trace */
	private static final String TRACE_PROP_SHOWEXCEPTIONS = TRACE_PROP + "ShowExceptions";
	
	/** The property used to enable logging with Log4j */
	private static final String TRACE_USE_LOG4J = TRACE_PROP + "UseLog4j";

	/** The property used to indicate whether Log4j's logger based filtering is used. */ 
	private static final String TRACE_USE_LOG4J_FILTERING = TRACE_PROP + "UseLog4jFiltering";
	
	/** Prefix used to store persisted color preferences. */
	private static final String TRACE_PROP_COLOR = TRACE_PROP + "Color.";
   
	/**
	 * The property used to indicate the log file.
	 */ 
	public static final String TRACE_PROP_LOGFILE = "log4j.appender.LogFile.File";
  
	/** 
	 * Display timing information with logged messages. 
	 */
	private boolean theShowTimeFlag = false;

	/** 
	 * Display date information with logged messages. 
	 * The current date is used. 
	 */
	private boolean theShowDateFlag = true;

	/** 
	 * Display object information with logged messages.
	 * The object's toString method is not evaluated. 
	 */
	private boolean theShowObjectFlag = false;

	/** 
	 * Display current thread with logged messages.
	 */
	private boolean theShowThreadFlag = true;
	
	/** 
	 * Display application name with logged messages.
	 */
	private boolean theShowAppNameFlag = false;
	
	/** 
	 * Display exception stack traces, regardless if classes have been prepared correctly.
	 */
	private boolean theShowExceptionsFlag = false;

	/** The fixed prompt to be displayed with each message. */
	private String		thePrompt = null;

	/** The Terminal given to us by the UI */
	private TerminalPrinter	theTerm = null;

	/** Contains registered individual classes. */
	private HashMap<String,Integer> theRegisteredClasses;
	
	/** Contains registered packages. Package masks can be accumulative. */
	private PackageHashMap theRegisteredPackages; 
	
	/** Date format used for logging without timing */
	private DateFormat theDateFormat = new SimpleDateFormat("kk:mm");
	
	/** Date format used for logging with timing */
	private DateFormat theDateFormatLong = new SimpleDateFormat("kk:mm:ss,SSS");

	/**
	 * Time in milliseconds of the previous timed message. formatMessage measures the gap from
	 * here.
	 */
	private long theTimeStamp;

	/**
	 * Gaps longer than this many milliseconds get a leading "!". Messages 750 ms apart are marked,
	 * 200 ms apart are not.
	 */
	private int theThreshold = 500;

	/** Parses the caller's stack trace. */
	private TraceParser theTraceParser;
	
	// Preallocate Integer objects for quick lookup
	private static final Integer ZERO	= new Integer(0);
	/**
	 * getInteger hands out these shared instances for 0 to 3. PackageHashMap.get compares with
	 * ZERO by identity, so a zero stored there must be this object.
	 */
	private static final Integer ONE		= new Integer(1);
	private static final Integer TWO	= new Integer(2);
	private static final Integer THREE	= new Integer(3);


	/**
	 * While this is false every mask getter returns MASK_NONE, so nothing is traced or debugged
	 * whatever the tables hold.
	 */
	private boolean	theEnabledFlag = false; // Default is off

	/** State of Log4j library. */
	private static final int LOG4J_AVAILABLE = 1;	
	/**
	 * LOG4J_FAILED is stored alone, clearing the other bits, and stops further load attempts.
	 */
	private static final int LOG4J_ENABLED = 2;	
	private static final int LOG4J_FILTERING = 4;	
	private static final int LOG4J_FAILED = 128;
	private int theLog4jFlag = 0;

	/** The Log4j interface. */
	private Log4jSupport theLog4jSupport;
	
	/**
	 * Whether isLogEnabledFor consults Log4j.
	 */
	private boolean theLog4jEnabledFlag = false;
	  
	/** The instances by application name. */
	private static Hashtable<String,TraceInstance> theTraceInstances = new Hashtable<String,TraceInstance>();
	
	/** The color map. */
	private HashMap<String,Color> theColorMap = new HashMap<String,Color>();
		
	/** The application name */
	private String theAppName;
	
	/**
	 * Set once, in the static initializer at the top of the class.
	 */
	private static String theLineSeparator;
	
	/**
	 * Returns the TraceInstance for the application name, creating it if needed.
	 */
	synchronized public static TraceInstance getInstance(String appName) {
		// One instance per application name, and instances are never removed. getInstance() uses
		// the empty name, which formatMessage never shows.
		TraceInstance traceInstance = theTraceInstances.get(appName);
		if (traceInstance == null) {
			traceInstance = new TraceInstance(appName);
			theTraceInstances.put(appName, traceInstance);
		}
		return traceInstance;
	}
	
	public static TraceInstance getInstance() {
		return getInstance("");
	}	
	
  	/**
	 * Main constructor.  
	 * 
	 * @param		app		The name of the application the TraceInstance
	 * 						is part of.
	 */
  	protected TraceInstance(String app) {
	  	super();
	  			
		theAppName = app;
	 
		// Create the tables for tracing classes and packages:	 	
		theRegisteredClasses = new HashMap<String,Integer>(512);
		theRegisteredPackages = new PackageHashMap(128);
		
		// Set the standard colors:
		setColor(LEVEL_INFO, COLOR_INFO);
		setColor(LEVEL_TRACE, COLOR_TRACE);
		setColor(LEVEL_DEBUG, COLOR_DEBUG);
		setColor(LEVEL_WARN, COLOR_WARN);
		setColor(LEVEL_ERROR, COLOR_ERROR);
		setColor(LEVEL_FATAL, COLOR_FATAL);
	}
	
	/**
	 * Clones the TraceInstance settings.
	 */
	public Object clone() {
		TraceInstance newInstance = null;
		try {
			// This can't fail, since the class implements Cloneable. Flags and references such as
			// the terminal, the Log4j support and the trace parser are shared. Only the two mask
			// tables and the color map are copied. The clone is not registered in
			// theTraceInstances.
			newInstance = (TraceInstance) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		newInstance.theRegisteredClasses = (HashMap<String,Integer>) theRegisteredClasses.clone();
		newInstance.theRegisteredPackages = (PackageHashMap) theRegisteredPackages.clone();
		newInstance.theColorMap = (HashMap<String,Color>) theColorMap.clone();
		return newInstance;
	}
		
	/*******************************************************************
	* Returns an application name for this Trace object (defined in the
	* constructor)
	*******************************************************************/
	public String getAppName() {
		return theAppName;
	}
	
	/*******************************************************************
	* Returns a named logger instance for which the category 
	* is the class name.
	******************************************************************/
	public Logger getLogger(Class forClass) {
		// A new logger on every call. It holds only its category and reads everything else from
		// this instance.
		return new ClassLoggerImpl(forClass);
	}
	
	/*******************************************************************
	* Returns a named logger instance for which the specified named 
	* category is the logger category.
	******************************************************************/
	public Logger getLogger(String name) {
		return new NamedLoggerImpl(name);
	}
	
	/***********************************************
	* Enable or disable tracing.
	* If tracing is disabled, no trace statements will be printed REGARDLESS
	* of the current mask.
	*
	* @param	enabledFlag	A flag indicating whether tracing should be 
	*						enable or disabled at a high-level
	************************************************/
	public void setEnabled(boolean enabledFlag) {
		// Also set by addClass and addPackageMask when they add a mask that turns tracing on.
		theEnabledFlag = enabledFlag;
	}
	
	/***********************************************
	* Indicate whether tracing is enabled
	*
	* @return	If true, tracing is turned on, false otherwise.
	************************************************/
	public final boolean isEnabled() {
		return theEnabledFlag;
	}
	
	/***********************************************
	* Sets the color for a logging level. A null level or color is ignored.
	* 
	* @param level the logging level
	* @param color the color to assign to the level, or null
	************************************************/
	public void setColor(String level, Color color) {
		if (level != null && color != null) {
			theColorMap.put(level, color);
		}
	}
	
	/** 
	 * Returns the color for the specified log level.
	 */
	public Color getColor(String level) {
		Color color = theColorMap.get(level);
		// Never null: levels without a color get COLOR_DEFAULT.
		return color == null ? COLOR_DEFAULT : color;
	}
	
	/***********************************************
	* Setting Log4j's root logger level, that is:
	* <code>log4j.rootCategory</code>
	*
	* @param logLevel A Log4j tag like "DEBUG" etc.
	************************************************/
	public void setLogLevel(String logLevel) {
		// The first call may try to load Log4j. If it can't be loaded, nothing happens.
		if (isLog4jAvailable()) {
			theLog4jSupport.setLogLevel(logLevel); 
		}
	}	

	/***********************************************
	* Getting Log4j's effective level for the root logger
	*
	* @return A Log4j tag like "DEBUG", or null, if Log4j is not available/in use.
	************************************************/
	public String getLogLevel() {
		return isLog4jAvailable() ? theLog4jSupport.getLogLevel() : null; 
	}	
	
	/***********************************************
    * Used to check if a log level is enabled by Log4j.
    * The effective log level for the root logger is checked.
    *
    * @param logLevel a Log4j tag like "DEBUG" etc.
    ************************************************/
	public boolean isLogEnabledFor(String logLevel) {
		return isLogEnabledFor((String) null, logLevel);
	}
	
    /************************************************
	* Used to check if a log level is enabled by Log4j.
	* The argument class is used as category in order to 
	* see if the resulting, effective log level is on par with
	* the argument <tt>logLevel</tt>.
	*
	* @param theClass The class to check the log level for, or null
	* @param logLevel a Log4j tag like "DEBUG" etc.
	************************************************/
	public boolean isLogEnabledFor(Class theClass, String logLevel) {
		// While theLog4jEnabledFlag is false every level counts as enabled and theLog4jSupport is
		// not touched.
		return !theLog4jEnabledFlag ||
			theLog4jSupport.isLogEnabledFor(theClass, logLevel);
	}	

    /************************************************
	* Used to check if a logging level is enabled by Log4j.
	* The argument category is used to 
	* see if the resulting, effective log level is on par with
	* the argument <tt>logLevel</tt>.
	*
	* @param category the category to check the logging level for, or null
	* @param logLevel a Log4j tag like "DEBUG" etc.
	************************************************/
	public boolean isLogEnabledFor(String category, String logLevel) {
		return !theLog4jEnabledFlag ||
			theLog4jSupport.isLogEnabledFor(category, logLevel);
	}	

	/***********************************************
	* Sets the terminal printer messages are printed to.
	*
	* @param		oTerm			The TerminalPrinter interface
	************************************************/
	public void setTerm(TerminalPrinter oTerm) {
		theTerm = oTerm;
	}

	/***********************************************
	* Set a fixed message prompt.  Passing null 
	* results in the reenabling of timing and
	* thread display
	*
	* @param		sPrompt		The String to be displayed at the front
	*							of all messages
	************************************************/
	public void setPrompt(String sPrompt) {
		// A non-null prompt replaces date, app name and thread in detailed output. The message
		// prefix is still added.
		thePrompt = sPrompt;
	}

	/***********************************************
	* Set a flag that indicates if timing should be displayed with the message.
	* Timing is only shown if the date is shown as well.
	*
	* @param			bShowTime		Flag to indicate if timing should
	*									be displayed with messages
	************************************************/
	public void setShowTime(boolean bShowTime) {
		theShowTimeFlag = bShowTime;
		// Restarts the gap measurement, so the first timed message isn't compared with an old or
		// zero stamp.
		if (bShowTime)
			theTimeStamp = System.currentTimeMillis();
	}

	/***********************************************
	* Set a flag that indicates if date should be displayed with the message
	*
	* @param			bShowDate		Flag to indicate if date should
	*									be displayed with messages
	************************************************/
	public void setShowDate(boolean bShowDate) {
		theShowDateFlag = bShowDate;
	}
	
	/***********************************************
	* Set a flag that indicates if object information should be shown. 
	*
	* @param showObjectFlag	Flag to indicate if object information should
	*						be shown.
	************************************************/
	public void setShowObject(boolean showObjectFlag) {
		theShowObjectFlag = showObjectFlag;
	}
	
	/***********************************************
	* Set a flag that indicates if the current thread should be shown. 
	*
	* @param showThreadFlag	Flag to indicate if the current thread should
	*						be shown.
	************************************************/
	public void setShowThread(boolean showThreadFlag) {
		theShowThreadFlag = showThreadFlag;
	}
	
	/***********************************************
	* Set a flag that indicates if the application name should be shown. 
	*
	* @param showAppNameFlag	Flag to indicate if the application name should
	*							be shown.
	************************************************/
	public void setShowAppName(boolean showAppNameFlag) {
		theShowAppNameFlag = showAppNameFlag;
	}
	
	/***********************************************
	* Set whether exceptions should always be printed via a stack trace
	* (independent of whether classes have been prepared correctly). 
	*
	* @param showExceptionsFlag	exceptions should always be printed via a 
	*							stack trace.
	************************************************/
	public void setShowExceptions(boolean showExceptionsFlag) {
		theShowExceptionsFlag = showExceptionsFlag;
	}
		
	/*********************************************************************
	* Returns the flag that indicates if time information should be added
	* to a tracing statement.
	*
	* @return	A flag indicating if timing should be displayed
	* @see		#setShowTime
	*********************************************************************/
	public boolean getShowTime() {
		return theShowTimeFlag;
	}

	/*********************************************************************
	* Returns the flag that indicates if date information should be added
	* to a tracing statement.
	*
	* @return	A flag indicating if dates should be displayed
	* @see		#setShowDate
	*********************************************************************/
	public boolean getShowDate() {
		return theShowDateFlag;
	}
	
	/*********************************************************************
	* Returns the flag that indicates if object information should be shown.
	*
	* @return	Returns the flag that indicates if object information should
	*			be shown.
	* @see		#setShowObject
	*********************************************************************/
	public boolean getShowObject() {
		return theShowObjectFlag;
	}

	/*********************************************************************
	* Returns the flag that indicates if thread information should be shown.
	*
	* @return	Returns the flag that indicates if thread information should
	*			be shown.
	* @see		#setShowThread
	*********************************************************************/
	public boolean getShowThread() {
		return theShowThreadFlag;
	}

	/*********************************************************************
	* Returns the flag that indicates if the application name should be shown.
	*
	* @return	Returns the flag that indicates if the application name should
	*			be shown.
	* @see		#setShowAppName
	*********************************************************************/
	public boolean getShowAppName() {
		return theShowAppNameFlag;
	}

	/*********************************************************************
	* Returns the flag that indicates if exceptions should always 
	* be printed via a stack trace.
	*
	* @return	A flag indicating if exception should always be printed
	* 			via a stack trace.
	* @see		#setShowExceptions
	*********************************************************************/
	public boolean getShowExceptions() {
		return theShowExceptionsFlag;
	}
	
	/*********************************************************************
	* Returns the current terminal printer object
	*
	* @return	The TerminalPrinter
	*********************************************************************/
	public TerminalPrinter getTerm() {
		return theTerm;
	}
		
	/*********************************************************************
	* Formats the message with date, application name and thread
	* information.
	*
	* @param		msg		The message
	*********************************************************************/
	public StringBuffer formatMessage(String msg) {
		return formatMessage(null, msg);
	}
	
	/*********************************************************************
	* Formats the message with date, application name and thread
	* information (if wanted).
	*
	* @param		msg			The message.
	* @param		detailed		A flag to determine whether to add detailed
	*								information like the date, elapsed time,
	*								thread etc.  If this is false, we only add
	*								the application name
	*********************************************************************/
	public StringBuffer formatMessage(String msg, boolean detailed) {
		return formatMessage(null, msg, detailed);
	}

	/*********************************************************************
	* Formats the message with detailed information. 
	*
	* @param		prefix			The prefix.
	* @param		msg				The message.
	*********************************************************************/
	protected StringBuffer formatMessage(String prefix, String msg) {
		return formatMessage(prefix, msg, true);
	}
	
	/*********************************************************************
	* Formats the message with date, application name and thread
	* information (if wanted). 
	*********************************************************************/
	protected StringBuffer formatMessage(String prefix, 
										 String msg, 
										 boolean detailed) {	
		StringBuffer result = new StringBuffer(132);
		long timeStamp;
	
		if (prefix == null) {
			prefix = "";
		}
		// The short form is for Log4j, whose layout adds date, level and thread itself. Only the
		// app name is kept.
		if (!detailed) {
			// An empty app name, as used by getInstance(), is never shown.
			if (theShowAppNameFlag && theAppName.length() > 0) {
				result.append("[").append(theAppName).append("]");
			}
			result.append(prefix).append(msg);
		} else if (thePrompt != null) {
			result.append(thePrompt).append(prefix).append(msg);
		} else {
			// Timing needs the date flag too. Detailed output reads like " kk:mm:ss,SSS [App]
			// [main] - [Foo] msg", where the first character is "!" after a long gap.
			if (theShowDateFlag && theShowTimeFlag) {
			    
			    timeStamp = System.currentTimeMillis();
			    long diff = timeStamp - theTimeStamp;
			    // Every timed message moves the stamp, so the gap is always measured to the
			    // previous timed message of this instance.
			    theTimeStamp = timeStamp;
			    
				// Add an exclamation mark to mark some extra time:
				result.append(diff > theThreshold? "!": " ");
				result.append(theDateFormatLong.format(new Date()));
					
			} else if (theShowDateFlag) {
				result.append(theDateFormat.format(new Date()));
			}
			if (theShowAppNameFlag && theAppName.length() > 0) {
				result.append(" [").append(theAppName).append("]");
			}
			result.append(theShowThreadFlag? " [" + Thread.currentThread().getName() + "]" : "");
			result.append(" - ").append(prefix).append(msg);
		}
		return result;
	}
		
	/******************************************************************************
	* Prints a message at INFO level.
	*
	* @param		msg			The string to print
	***************************************************************************/
	public void printMessage(String msg) {
		logMessage((String)null, null, msg, LEVEL_INFO);
	}
	
	private String stripNewline(String s) {
		if (s != null && s.length() > 0) {			
			// Removes one trailing line end only. With separator "\r\n", "abc\r\n" and "abc\n"
			// both give "abc", while "abc\n\n" gives "abc\n". null and "" are returned as they
			// are.
			if (s.endsWith(theLineSeparator)) {
				s = s.substring(0, s.length()-theLineSeparator.length());
			} else if (s.charAt(s.length()-1) == '\n') { // Common case
				s = stripNewline(new StringBuffer(s)).toString();
			}
		}
		return s;
	}
	
	/**
	 * Check whether <tt>s</tt> ends with <tt>end</tt>. This method checks
	 * if <tt>s</tt> is long enough before comparing the last characters in <tt>s</tt>
	 * with the characters in <tt>end</tt>.
	 */
	private boolean endsWith(StringBuffer s, String end) {
		boolean result = true;
		// The length check keeps the index from going negative. An empty end always matches.
		if (s.length() < end.length()) {
			result = false;
		} else {
			for (int i = end.length(); result && i > 0; i--) {
				result = (s.charAt(s.length()-i) == end.charAt(i-1));
			}
		}
		return result;
	}
	
	private StringBuffer stripNewline(StringBuffer s) {
		if (s.length() > 0) {			
			// Works in place and returns the same buffer.
			if (endsWith(s, theLineSeparator)) {
				for (int i = 0; i < theLineSeparator.length(); i++) {
					s.deleteCharAt(s.length()-1);
				}
			} else if (endsWith(s, "\n")) { // Common case
				s.deleteCharAt(s.length()-1);
			}
		}
		return s;
	}
		
	/**
	 * Example with separator "\r\n": "abc\n" becomes "abc\r\n" and "abc" gets "\r\n" appended. An
	 * existing separator is left alone, and earlier blank lines are kept.
	 */
	private StringBuffer addNewline(StringBuffer s) {
		// Ascertain that there's one and only one newline at the end of s:
		if (!endsWith(s, theLineSeparator)) {
			// Here's we got "\n", but we prefer theLineSeparator:
			if (endsWith(s, "\n") && theLineSeparator.length() > 1) {
				s.deleteCharAt(s.length()-1);
				s.append(theLineSeparator);
			} else {
				s.append(theLineSeparator);
			}
		}
		return s;
	}

	/******************************************************************************
	* Prints prefix + "msg" to the Troubleshooting Terminal using "level" 
	* as log level.
	*
	* @param loggerClass The class logged for
	* @param prefix the message prefix
	* @param msg The message to log
	* @param level The log level
	***************************************************************************/
	private void logMessage(Class loggerClass, String prefix, String msg, String level) {
		logMessage(loggerClass != null ? loggerClass.getName() : null, prefix, msg, level); 
	}

	/******************************************************************************
	* Prints prefix + "msg" to the Troubleshooting Terminal using "level" 
	* as log level.
	*
	* @param loggerName Name of the logger to print message for
	* @param prefix the message prefix
	* @param msg The message to log
	* @param level The log level
	***************************************************************************/
	private void logMessage(String loggerName, String prefix, String msg, String level) {
	    	
		// Read once so that the Log4j and terminal branches decide on the same state. No mask is
		// checked here; callers do that.
		final boolean haveLog4j = isLog4jEnabled();

		StringBuffer fmtMsg = null;

		if (haveLog4j) {
			if (isLog4jFilteringEnabled()) {
				if (!theShowObjectFlag) {
					// With Log4j's filtering the logger name already identifies the source, so the
					// class prompt is dropped unless object display is on. The cleared prefix also
					// applies to the terminal line below.
					prefix = "";
				}
				fmtMsg = stripNewline(formatMessage(prefix, msg, false));
				theLog4jSupport.log(loggerName, level, fmtMsg.toString());
			} else {
				fmtMsg = stripNewline(formatMessage(prefix, msg, false));
				// Without filtering every message goes to the one logger, and the prompt stays in
				// the text.
				theLog4jSupport.log(level, fmtMsg.toString());
			}
		}	

		// The terminal only gets levels that the Log4j support reports as enabled, which keeps
		// both outputs in step. With Log4j in use and no terminal, System.err gets nothing.
		if (theTerm != null && (!haveLog4j || theLog4jSupport.isLogEnabledFor(level))) {
			fmtMsg = addNewline(formatMessage(prefix, msg));
			theTerm.print(fmtMsg.toString(), getColor(level));
		} else if (!haveLog4j) {	
			fmtMsg = addNewline(formatMessage(prefix, msg));
			System.err.print(fmtMsg.toString());
			System.err.flush();
		}
		
	}

	/************************************************************************************
	* Prints a message prefixed with the object's or the class's prompt.
	*
	* @param		clazz				Class used if obj is null
	* @param		obj					Instance used for the prompt
	* @param		sMsg				The string to print
	* @param		level				The log level
	********************************************************************************/
	private void printMessage(Class clazz, Object obj, String sMsg, String level) {
		// An object takes precedence and its runtime class names the logger. Otherwise clazz must
		// not be null.
		if (obj != null) {
			logMessage(obj.getClass(), getObjectPrompt(obj), sMsg, level);
		} else {
			logMessage(clazz, getClassPrompt(clazz), sMsg, level);
		}
	}
	  
	/*******************************************************************
	* Prints a message on the Troubleshooting Terminal at TRACE level if
	* the default mask has the TRACE bit set.
	*  
	* @param		msg			The string to print.
	*******************************************************************/
	public void print(String msg) {
		// Checks only the default mask, not any class or package mask.
		if((getMask() & MASK_TRACE) != 0) {
			logMessage((String)null, null, msg, LEVEL_TRACE);
		}
	}
	
	/*******************************************************************
	* Prints a particular exception object to the Troubleshooting Terminal 
	*
	* @param		theError			The Throwable
	*******************************************************************/
	public void printStackTrace(Throwable theError) {
		StringWriter oStringWriter = new StringWriter();
		PrintWriter  oPrintWriter  = new PrintWriter(oStringWriter);

		// Printed unconditionally at ERROR level through errMsg.
		theError.printStackTrace(oPrintWriter);
		
		errMsg(oStringWriter.toString());
	}
	
	/*******************************************************************
	* Conditionally prints a particular exception object to the 
	* Troubleshooting Terminal using the prescribed class to check to
	* see if it should be printed.
	*
	* @param		oClass		The class to check if the exception
	*							should be printed.
	* @param		theError		The Throwable to print if the 
	* 							mask is set.
	*******************************************************************/
	public void printStackTrace(Class oClass, Throwable theError) {
		if(theShowExceptionsFlag || isTraced(oClass)) {
			printStackTrace(theError);
		}
	}
	
	/*******************************************************************
	* Conditionally prints a particular exception object to the 
	* Troubleshooting Terminal using the prescribed object to check to
	* see if it should be printed.
	*
	* @param		oObject		The object to check if the exception
	*							should be printed.
	* @param		theError		The Throwable to print if the mask is set.
	*******************************************************************/
	public void printStackTrace(Object oObject, Throwable theError) {
		if(theShowExceptionsFlag || isTraced(oObject)) {
			printStackTrace(theError);
		}
	}
	
	/*******************************************************************
	* Gets a prompt for a class
	*
	* @param		cClass		Class to generate a prompt for
	*******************************************************************/
	public String getClassPrompt(Class cClass) {
		String sName = cClass.getName();
		// The name after the last dot. "a.b.Outer$Inner" gives "[Outer$Inner] ", and "Foo" without
		// a package gives "[Foo] ".
		return "[" + sName.substring(sName.lastIndexOf('.') + 1) + "] ";
	}
	
	/*******************************************************************
	* Gets a prompt for an object
	*
	* @param		oObject		Object to generate a prompt for
	*******************************************************************/
	public String getObjectPrompt(Object oObject) {
		Class cClass = oObject.getClass();
		String sName = cClass.getName();
		
		// With object display the identity hash is added in hex, e.g. "[Foo@1b6d3586] ". toString
		// is never called on the object.
		return "[" + sName.substring(sName.lastIndexOf('.') + 1) + (theShowObjectFlag ? "@"+ Integer.toHexString(System.identityHashCode(oObject)) : "") + "] ";
	}

	/*******************************************************************
	* Register a mask for a particular class. Interfaces and nested
	* classes are ignored.
	*
	* @param		oClass		The class to attach the mask to
	* @param		iMask		The mask to store for the class
	*******************************************************************/
	public void setMask(Class oClass, int iMask) { 
		try {
			if(!oClass.isInterface() && oClass.getDeclaringClass() == null) {
				addClass(oClass, iMask);
			}
		} catch(Throwable t) {
			// Any failure is reported and leaves the mask unchanged.
			System.err.println("TraceInstance.setMask: Error accessing declaring class of "+oClass.getName()+": " + t);
		}
	}

	/*******************************************************************
	* Register a mask for a class by name.
	*
	* @param		sClass		The class to attach the mask to
	* @param		iMask		The mask to store for the class
	*******************************************************************/
	public void setMask(String sClass, int iMask) {
		addClass(sClass, iMask);
	}

	/*******************************************************************
	* Register the default mask
	*
	* @param		iMask		The default mask to use
	*******************************************************************/
	public void setMask(int iMask) {
		// The default mask is kept in the class table under the name "*".
		setMask(ALL_CLASSES, iMask);
	}

	/***************************************************
	* Get the default mask
	*
	* @return		The current default mask, or MASK_NONE if tracing is disabled
	****************************************************/
	public int getMask() {
		// Only the mask registered as "*"; class and package masks are not included.
		return theEnabledFlag? getMask(ALL_CLASSES) : MASK_NONE;
	}

	/*******************************************************************
	* Get the effective mask, which is the class mask or'ed with the
	* package mask and the default mask.
	*******************************************************************/
	public int getMask(Class oClass) {
		return theEnabledFlag? getMask(oClass, true) : MASK_NONE;
	}

	/*******************************************************************
	* Get a mask
	*
	* @param		oClass		The class to get the flag for
	* @param		bDefault	If true, the declaring class's mask is used if no
	*							mask is set for a nested class, and the package
	*							and default masks are added
	*******************************************************************/
	public int getMask(Class oClass, boolean bDefault) {
		if (!theEnabledFlag) {
			return MASK_NONE;
		}
		int iMask = 0;
		Integer oMask = theRegisteredClasses.get(oClass.getName().intern());
		try {
			if(bDefault && oMask == null) {
				if(null != oClass.getDeclaringClass()) {
					// A nested class without its own entry takes the declaring class's full
					// effective mask. This is why setMask leaves nested classes to their declaring
					// class.
					return getMask(oClass.getDeclaringClass(), bDefault);
				}
			}
		} catch(Throwable t) {
			System.err.println("TraceInstance.getMask: Error accessing declaring class of "+oClass.getName()+": " + t);
		}

		if (oMask != null) {
			iMask = oMask.intValue();
		}

		if(bDefault) {
			// Example: class a.b.C registered with 1, package a with 4 and a default mask of 2
			// gives 7.
			iMask |= getPackageMask(getPackageName(oClass.getName()));
			iMask |= getMask(); // Default mask		
		}
		return iMask;
	}

	/*******************************************************************
	* Get a mask for a class without considering the default mask
	*
	* @param		sClass		The class to get the flag for
	*******************************************************************/
	public int getMask(String sClass) {
		int iMask = 0;
		if (theEnabledFlag) {
			// The registered value only, with no package or default mask. Returns 0 for
			// unregistered names or while tracing is off.
			Integer oMask = theRegisteredClasses.get(sClass.intern());
			if (oMask != null) { 
				iMask = oMask.intValue();
			}
		}
		return iMask;
	}

	/*******************************************************************
	* Add a mask flag to a class
	*
	* @param		oClass		The class to update
	* @param		iMask		The mask to add
	*******************************************************************/
	public void addMask(Class oClass, int iMask) {
		setMask(oClass, getMask(oClass, false) | iMask);
	}

	/*******************************************************************
	* Add a mask flag to a class
	*
	* @param		sClass		The class to update by name
	* @param		iMask		The mask to add
	*******************************************************************/
	public void addMask(String sClass, int iMask) {
		setMask(sClass, getMask(sClass) | iMask);
	}

	/*******************************************************************
	* Add a package flag
	*
	* @param		sPackage		The package to update
	* @param		iMask			The mask to add
	*******************************************************************/
	public void addPackageMask(String sPackage, int iMask) {
		// Any nonzero mask turns tracing on, whereas addClass needs a positive one.
		if (iMask != 0) {
			setEnabled(true);
		}
		Integer oMask;
		
		sPackage = sPackage.intern();
		// The registry is read without inheriting, so a parent's mask isn't copied into this
		// entry. Masks add up: 1 then 2 gives 3.
		oMask = theRegisteredPackages.get(sPackage, false);
		if(oMask == null) {
			oMask = getInteger(iMask);
		} else {
			oMask = getInteger(oMask.intValue() | iMask);
		}
		// Update / add the package name to the package map
		theRegisteredPackages.put(sPackage, oMask);
	}
	
	/*******************************************************************
	* Get general package mask for a particular package
	*
	* @param		sPackage	The package to get the mask for
	*******************************************************************/
	public int getPackageMask(String sPackage) {
		return getPackageMask(sPackage, true);
	}

	/*******************************************************************
	* Get general package mask for a particular package
	*
	* @param		sPackage	The package to get the mask for
	* @param recursive Whether or not the parent packages of <tt>sPackage</tt> 
	*                  should be considered
	*******************************************************************/	
	public int getPackageMask(String sPackage, boolean recursive) {
		int iMask = 0;
		Integer oMask;
		// The default package "" has no mask. Recursive lookups inherit from the nearest parent
		// that has one.
		if (theEnabledFlag && sPackage.length() > 0) {
			oMask = theRegisteredPackages.get(sPackage.intern(), recursive);
			if (oMask != null) {
				iMask = oMask.intValue();
			}
		}
		return iMask;
	}
	
	/*******************************************************************
	* Remove a package mask flag
	*
	* @param		sPackage		The package to update
	* @param		iMask			The mask to remove
	*******************************************************************/
	public void removePackageMask(String sPackage, int iMask) {
		sPackage = sPackage.intern();
		Integer oMask = theRegisteredPackages.get(sPackage);
		if(oMask != null) {
			// Clears only the given bits, e.g. 7 with 2 removed gives 5.
			iMask = (oMask.intValue() & ~iMask);
			theRegisteredPackages.put(sPackage, getInteger(iMask));
		}
	}
	
	/*******************************************************************
	* Add a mask flag to the default
	*
	* @param		iMask		The mask to add
	*******************************************************************/
	public void addMask(int iMask) {
		addMask(ALL_CLASSES, iMask);
	}

	/*******************************************************************
	* Remove a mask flag from a class
	*
	* @param		oClass		The class to update
	* @param		iMask		The mask to remove
	*******************************************************************/
	public void removeMask(Class oClass, int iMask) {
		setMask(oClass, getMask(oClass, false) & ~iMask);
	}
	
	/*******************************************************************
	* Remove a mask flag from a class
	*
	* @param		sClass		The class to update by name
	* @param		iMask		The mask to remove
	*******************************************************************/
	public void removeMask(String sClass, int iMask) {
		setMask(sClass, getMask(sClass) & ~iMask);
	}

	/*******************************************************************
	* Remove a mask flag from the default
	*
	* @param		iMask		The mask to remove
	*******************************************************************/
	public void removeMask(int iMask) {
		removeMask(ALL_CLASSES, iMask);
	}

	/***********************************************
	* Load mask information from a property object.
	* The current masks are replaced.
	*
	* @param		props		The properties to load
	************************************************/
	public void loadMasks(Properties props) {
		readMasks(props, true);
	}
	
	/***********************************************
	* Load the state of the trace from a property object.
	*
	* @param		props		The properties to load from
	************************************************/
	public void loadState(Properties props) {
		loadState(props, true);
	}
	
	/***********************************************
	* Load the state of the trace from a property object.
	*
	* @param		props		The properties to load from
	* @param		bLoadMasks	If false, the registered masks are set to 0
	************************************************/
	synchronized public void loadState(Properties props, boolean bLoadMasks) {
		String sVal;
		
		// Log4j is enabled before the masks are read because enableLog4j sets the filtering bit
		// that readMasks checks for the root default. Any value other than "true", ignoring case,
		// counts as false. A missing key leaves the current setting.
		sVal = props.getProperty(TRACE_USE_LOG4J);
		if (sVal != null && Boolean.valueOf(sVal).booleanValue()) {
			enableLog4j(props);
		}
		
		sVal = props.getProperty(TRACE_PROP_SHOWTIME);
		if(sVal != null) {
			theShowTimeFlag = Boolean.valueOf(sVal).booleanValue();
		}
	
		sVal = props.getProperty(TRACE_PROP_SHOWTHREAD);
		if(sVal != null) {
			theShowThreadFlag = Boolean.valueOf(sVal).booleanValue();
		}
		
		sVal = props.getProperty(TRACE_PROP_SHOWAPPNAME);
		if(sVal != null) {
			theShowAppNameFlag = Boolean.valueOf(sVal).booleanValue();
		}
		
		sVal = props.getProperty(TRACE_PROP_SHOWDATE);
		if(sVal != null) {
			theShowDateFlag = Boolean.valueOf(sVal).booleanValue();
		}

		sVal = props.getProperty(TRACE_PROP_SHOWOBJECT);
		if(sVal != null) {
			theShowObjectFlag = Boolean.valueOf(sVal).booleanValue();
		}
		
		sVal = props.getProperty(TRACE_PROP_SHOWEXCEPTIONS);
		if(sVal != null) {
			theShowExceptionsFlag = Boolean.valueOf(sVal).booleanValue();
		}
				
		// Masks are read after Log4j has been set up, so that with Log4j's
		// filtering the "rootCategory" can supply the default mask:
		readMasks(props, bLoadMasks);
				
		// Read after the masks because addClass and addPackageMask turn tracing on for masks they
		// add. Reading it last lets "Trace.Enabled=false" win over masks loaded from the same
		// properties.
		sVal = props.getProperty(TRACE_PROP_ENABLED);
		if (sVal != null) {
			theEnabledFlag = Boolean.valueOf(sVal).booleanValue();
		}
		
	}
	 
	/**
	 * Useful for parsing Log4j's log4j.category.categoryName property values, 
	 * like "INFO,LogFile,stdout", "ERROR,stdout" etc.
	 */ 
	private int getMaskFromLog4jCategory(String v) {
		int mask = 0;
		
		if (v != null) {
			StringTokenizer st = new StringTokenizer(v, ",");
			// Tokens are not trimmed, and the last recognised one wins. Levels add up: INFO gives
			// 4, TRACE 5 and DEBUG 7. Appender names and levels such as WARN add nothing.
			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				if (t.equalsIgnoreCase(LEVEL_INFO)) {
					mask = MASK_INFO;
				} else if (t.equalsIgnoreCase(LEVEL_TRACE)) {
					mask = MASK_INFO|MASK_TRACE;
				} else if (t.equalsIgnoreCase(LEVEL_DEBUG)) {
					mask = MASK_INFO|MASK_TRACE|MASK_DEBUG;
				}
			}
		}
		return mask;
	}
	
	private void readMasks(Properties props, boolean loadMasks) {
		
		// Clear the caches, before possibly reading in new settings: 
		theRegisteredPackages.clear();
		// Both tables are emptied first, so names absent from props lose their masks. This also
		// drops the package lookup cache.
		theRegisteredClasses.clear();

		boolean haveDefaultMask = false;

		String sKey = null;
		String sVal = null;
		Enumeration it = props.propertyNames();
				
		// Log4j's log4j.logger.name and log4j.category.name properties
		// also set the trace masks. A name whose last part starts with a
		// lower case letter is taken as a package.
		while (it.hasMoreElements()) {
			sKey = (String) it.nextElement();
			if (sKey.startsWith(TRACE_PROP_MASK_LOG4J) || 
			    sKey.startsWith(TRACE_PROP_MASK_LOG4J_OLD)) {
				sVal = props.getProperty(sKey);
				if (sKey.startsWith(TRACE_PROP_MASK_LOG4J)) {
					sKey = sKey.substring(TRACE_PROP_MASK_LOG4J.length());
				} else {
					sKey = sKey.substring(TRACE_PROP_MASK_LOG4J_OLD.length());
				}
				boolean isPackage = false; 
				// The part after the last dot decides. "com.x.util" starts lower case and is a
				// package, while "com.x.Foo" is a class. A name without a dot, or ending in a dot,
				// counts as a class.
				int i = sKey.lastIndexOf('.')+1;
				if (i > 0 && i < sKey.length()) {
					isPackage = Character.isLowerCase(sKey.charAt(i));
				}
				if (sVal != null) {
					// The Log4j level list becomes a mask. "DEBUG,LogFile" gives 7, and
					// "WARN,stdout" gives 0, which still registers the name.
					sVal = "" + getMaskFromLog4jCategory(sVal);
				}
				if (sVal != null) {
					if (isPackage) {
						addPackage(sKey, loadMasks ? sVal: null);
					} else {
						addClass(sKey, loadMasks ? sVal : null);
					}
				}
			}
		}
		
		// Then the TraceInstance's own masks and colors:
		it = props.propertyNames();
		// Read after the Log4j entries. A class mask here replaces one taken from Log4j, but
		// package masks are ORed: log4j.logger.a.b=INFO (4) with Trace.PackageMask.a.b=2 gives 6.
		while(it.hasMoreElements()) {
			sKey = (String) it.nextElement();
			if(sKey.startsWith(TRACE_PROP_MASK)) {
				String clazz = sKey.substring(TRACE_PROP_MASK.length());
				if (clazz.equals(ALL_CLASSES)) {
					haveDefaultMask = true;
				}
				// With loadMasks false every name is kept but registered with mask 0.
				addClass(clazz, loadMasks ? props.getProperty(sKey) : null);
			} else if (sKey.startsWith(TRACE_PROP_PACKAGEMASK)) {
				addPackage(sKey.substring(TRACE_PROP_PACKAGEMASK.length()), loadMasks ? props.getProperty(sKey) : null);
			} else if (sKey.startsWith(TRACE_PROP_COLOR)) {
				String level = sKey.substring(TRACE_PROP_COLOR.length());
				String rgb = props.getProperty(sKey);
				try {
					// The value is hexadecimal RGB, e.g. "FF0000" for red. A bad value is reported
					// and the remaining properties are still read.
					setColor(level, new Color(Integer.parseInt(rgb, 16)));
				} catch (NumberFormatException nfe) {
					errMsg("TraceInstance: " + sKey + " is not a hexadecimal RGB value: " + rgb + "\n");
				}
			}
		}
				
		// If the default mask was not specified by "Trace.Mask.*", it is
		// set from Log4j's rootCategory setting when Log4j's filtering is used:
		if (!haveDefaultMask && isLog4jFilteringEnabled()) {
			int mask = getMaskFromLog4jCategory((String) props.get(TRACE_PROP_MASK_LOG4J_ROOT));
			if (mask > 0) {
				// setMask registers "*" and, since the mask is positive, turns tracing on.
				setMask(mask);
			}
		}
	}
		
	/***********************************************
	* Save the state of the trace into a property object.
	*
	* @param		props		The properties to save into
	************************************************/
	public void saveState(Properties props) {
		saveState(props, true);
	}
	
	/***********************************************
	* Save the state of the trace into a property object.
	* Existing mask properties are removed first.
	*
	* @param		props		The properties to save into
	* @param		bSaveMasks	Whether the masks are saved
	************************************************/
	synchronized public void saveState(Properties props, boolean bSaveMasks) {
		// Removes all mask keys, including log4j.logger.* and log4j.category.* keys, so names no
		// longer registered disappear. Only Trace.Mask and Trace.PackageMask keys are written
		// back.
		clearMasks(props);
		props.setProperty(TRACE_PROP_SHOWTIME, Boolean.valueOf(theShowTimeFlag).toString());
		props.setProperty(TRACE_PROP_SHOWTHREAD, Boolean.valueOf(theShowThreadFlag).toString());
		props.setProperty(TRACE_PROP_SHOWAPPNAME, Boolean.valueOf(theShowAppNameFlag).toString());
		props.setProperty(TRACE_PROP_SHOWDATE, Boolean.valueOf(theShowDateFlag).toString());
		props.setProperty(TRACE_PROP_SHOWOBJECT, Boolean.valueOf(theShowObjectFlag).toString());
		props.setProperty(TRACE_PROP_SHOWEXCEPTIONS, Boolean.valueOf(theShowExceptionsFlag).toString());
		writeMasks(props, bSaveMasks);
	}
	
	private void clearMasks(Properties props) {
		Set keys = props.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			// Removing through the key set's iterator removes the entry from props itself.
			String key = (String) it.next();
			if (key.startsWith(TRACE_PROP_PACKAGEMASK) ||
				key.startsWith(TRACE_PROP_MASK_LOG4J) ||
				key.startsWith(TRACE_PROP_MASK_LOG4J_OLD) ||
				key.startsWith(TRACE_PROP_MASK)
			) {
				it.remove();
			} 
		}
	}
	
	private void writeMasks(Properties props, boolean saveMasks) {
		String sKey;
		String propKey;
		String log4jKey;
		Integer oMask;

		Iterator it = packageNameIterator();
		while(it.hasNext()) {
			sKey = (String) it.next();
			propKey = TRACE_PROP_PACKAGEMASK + sKey;
			log4jKey = TRACE_PROP_MASK_LOG4J + sKey;
			oMask = saveMasks ? theRegisteredPackages.get(sKey, false) : null;
			// A positive mask is always written. A mask of zero or less is written only if neither
			// its Trace key nor its log4j.logger key is a default property of a TypedProperties;
			// otherwise its Trace key is removed.
			if (oMask != null && (
				(oMask.intValue() > 0) || 
				(!isDefaultProperty(props, propKey) && !isDefaultProperty(props, log4jKey))
			)) {
				props.setProperty(propKey, oMask.toString());
			} else {
				try {
					props.remove(propKey);
				} catch(Throwable t) {
					errMsg(TraceInstance.class, "Could not remove '%s' from the property table (" + t + ")\n");
				};
			}
		}
		it = classNameIterator();
		while(it.hasNext()) {
			sKey = (String) it.next();
			propKey = TRACE_PROP_MASK + sKey;
			log4jKey = TRACE_PROP_MASK_LOG4J + sKey;
			oMask = saveMasks ? theRegisteredClasses.get(sKey) : null;
			if (oMask != null && (
				(oMask.intValue() > 0) || 
				(!isDefaultProperty(props, propKey) && !isDefaultProperty(props, log4jKey))
			)) {
				props.setProperty(propKey, oMask.toString());
			} else {
				try {
					props.remove(propKey);
				} catch(Throwable t) {
					errMsg(TraceInstance.class, "Could not remove '%s' from the property table (" + t + ")\n");
				};
			}
		}
	}
	
	private boolean isDefaultProperty(Properties props, String key) {
		// Plain Properties report no defaults here, so every registered mask gets written.
		return props instanceof TypedProperties && ((TypedProperties) props).isDefaultProperty(key);
	}
	
	/*******************************************************************
	* Return an iterator for trace classes
	*******************************************************************/
	public Iterator<String> classNameIterator() {
		// Live view of the table; changing masks while iterating breaks the iteration.
		return theRegisteredClasses.keySet().iterator();
	}

	/*******************************************************************
	* Return an iterator for packages
	*******************************************************************/
	public Iterator<String> packageNameIterator() {
		return theRegisteredPackages.keySet().iterator();
	}

	/*******************************************************************
	* Print a message via the Troubleshooting Terminal unconditionally.
	*
	* @param	sMsg		The message
	*******************************************************************/
	public void warnMsg(String sMsg) {
		logMessage((String)null, null, sMsg, LEVEL_WARN);
	}

	/*******************************************************************
	* Print a message via the Troubleshooting Terminal unconditionally.
	*
	* @param	oClass		The class to identify the message source.
	* @param	sMsg		The message
	*******************************************************************/
	public void warnMsg(Class oClass, String sMsg) {
		printMessage(oClass, null, sMsg, LEVEL_WARN);
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal unconditionally.
	*
	* @param	oObject		The object to identify the message source.
	* @param	sMsg		The message
	*******************************************************************/
	public void warnMsg(Object oObject, String sMsg) {  
		printMessage((Class) null, oObject, sMsg, LEVEL_WARN);	
		
	}
	
	/*******************************************************************
	* Print an error object to the Troubleshooting Terminal unconditionally.
	*
	* @param	oClass	The class to identify the error source.
	* @param	oThrow	The error.
	*******************************************************************/
	public void warnMsg(Class oClass, Throwable oThrow) {
		// The stack trace depends on the show-exceptions flag or on tracing for the class. The
		// message line is always printed.
		printStackTrace(oClass, oThrow);
		warnMsg(oClass, oThrow.toString());
	}

	/*******************************************************************
	* Print an error object to the Troubleshooting Terminal unconditionally.
	*
	* @param	oObject	The object to identify the error source.
	* @param	oThrow	The error.
	*******************************************************************/
	public void warnMsg(Object oObject, Throwable oThrow) {
		printStackTrace(oObject, oThrow);
		warnMsg(oObject, oThrow.toString());
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal unconditionally.
	*
	* @param	sMsg	The message.
	*******************************************************************/
	public void errMsg(String sMsg) {
		logMessage((String)null, null, sMsg, LEVEL_ERROR);
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal unconditionally.
	*
	* @param	oClass	The class to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void errMsg(Class oClass, String sMsg) {
		printMessage(oClass, null, sMsg, LEVEL_ERROR);
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal unconditionally.
	*
	* @param	oObject	The object to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void errMsg(Object oObject, String sMsg) {   
		printMessage((Class) null, oObject, sMsg, LEVEL_ERROR);	  
	}
	
	/*******************************************************************
	* Print an error object to the Troubleshooting Terminal unconditionally.
	*
	* @param	oClass	The class to identify the error source.
	* @param	oThrow	The error.
	*******************************************************************/
	public void errMsg(Class oClass, Throwable oThrow) {
		printStackTrace(oClass, oThrow);
		errMsg(oClass, oThrow.toString());
	}
	
	/*******************************************************************
	* Print an error object to the Troubleshooting Terminal unconditionally.
	*
	* @param	oObject	The object to identify the error source.
	* @param	oThrow	The error.
	*******************************************************************/
	public void errMsg(Object oObject, Throwable oThrow) {
		printStackTrace(oObject, oThrow);
		errMsg(oObject, oThrow.toString());
	}
	
	//**************************
	// fatalMsg variants:
	//**************************
	public void fatalMsg(String sMsg) {
		logMessage((String)null, null, sMsg, LEVEL_FATAL);
	}
	
	public void fatalMsg(Class oClass, String sMsg) {
		printMessage(oClass, null, sMsg, LEVEL_FATAL);
	}
	
	public void fatalMsg(Object oObject, String sMsg) {   
		printMessage((Class) null, oObject, sMsg, LEVEL_FATAL);	  
	}
	
	public void fatalMsg(Class oClass, Throwable oThrow) {
		printStackTrace(oClass, oThrow);
		fatalMsg(oClass, oThrow.toString());
	}
	
	public void fatalMsg(Object oObject, Throwable oThrow) {
		printStackTrace(oObject, oThrow);
		fatalMsg(oObject, oThrow.toString());
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the DEBUG bit is
	* set for the TraceInstance.
	*
	* @param	sMsg	The message.
	*******************************************************************/
	public void dbgMsg(String sMsg) {
		if((getMask() & MASK_DEBUG) != 0) {
			logMessage((String)null, null, sMsg, LEVEL_DEBUG);
		}
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the DEBUG bit is
	*	set for this class.
	*
	* @param	oClass	The class to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void dbgMsg(Class oClass, String sMsg) {
		if(isDebugged(oClass)) {
			printMessage(oClass, null, sMsg, LEVEL_DEBUG);
		}
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the DEBUG bit is
	*	set for this object.
	*
	* @param	oObject	The object to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void dbgMsg(Object oObject, String sMsg) {
		if(isDebugged(oObject)) {
			printMessage((Class) null, oObject, sMsg, LEVEL_DEBUG);
		}
	}

	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the TRACE bit is 
	* set for the TraceInstance.
	*
	* @param	sMsg	The message.
	*******************************************************************/
	public void trcMsg(String sMsg) {
		if((getMask() & MASK_TRACE) != 0) {
			logMessage((String)null, null, sMsg, LEVEL_TRACE);
		}
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the TRACE bit 
	* is set for this class.
	*
	* @param	oClass	The class to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void trcMsg(Class oClass, String sMsg) {
		if(isTraced(oClass)) {
			printMessage(oClass, null, sMsg, LEVEL_TRACE);
		}
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the TRACE bit 
	* is set for this object.
	*
	* @param	oObject	The object to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void trcMsg(Object oObject, String sMsg) { 	 
		if(oObject == null) {
			// A null object is replaced by Boolean.FALSE, so the check uses java.lang.Boolean's
			// masks and the prompt reads "[Boolean] ".
			oObject = Boolean.FALSE;
		}
		if(isTraced(oObject)) {
			printMessage((Class) null, oObject, sMsg, LEVEL_TRACE);
		}
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the iMask bit 
	* is set for the specified class
	*
	* @param	iMask	The mask to check the object for
	* @param	oClass	The class to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void print(int iMask, Class oClass, String sMsg) {
		if(0 != (getMask(oClass) & iMask)) {
			// Printed at TRACE level, whichever bit of iMask matched.
			printMessage(oClass, null, sMsg, LEVEL_TRACE);
		}
	}

	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the iMask bit 
	* is set for the object's class
	*
	* @param	iMask	The mask to check the object for
	* @param	oObject	The object to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void print(int iMask, Object oObject, String sMsg) {
		// oObject must not be null.
		if(0 != (getMask(oObject.getClass()) & iMask)) {
			printMessage((Class) null, oObject, sMsg, LEVEL_TRACE);
		}
	}

	//**************************
	// enter variants:
	//**************************
    /*******************************************************************
	* enter -- Output an enter message: params will be shown 
	*
	* @param	iMask	The mask to check with
	* @param 	oClass	The class to check the mask for and print as prompt
	* @param 	oObject	The object to print as prompt
	* @param 	sMethod	Method name to output (if null, the literal "<init>" will be used)
	* @param 	sParams	String to write
	*******************************************************************/
    private void enter(int iMask, Class oClass, Object oObject, String sMethod, String sParams) {
		if(hasMask(oClass, iMask)) {
			if (sMethod == null) {
				sMethod = CONSTRUCTOR;
			}
			printMessage(oClass, oObject, "Entering "+sMethod+"("+sParams+")\n", LEVEL_TRACE);
		}
    }
    
    public void enter(int iMask, Class oClass, String sMethod, String sParams) {
		enter(iMask, oClass, null, sMethod, sParams);
    }
    
    public void enter(Class oClass, String sMethod, String sParams) {
		enter(MASK_TRACE, oClass, null, sMethod, sParams);
    }    
    
    public void enter(Object oObject, String sMethod, String sParams) {
		// oObject must not be null.
		enter(MASK_TRACE, oObject.getClass(), oObject, sMethod, sParams);
    }
    
    public void enter(String sParams) {
		// The parser is one object per instance, cleared here and reused by every call.
		final TraceParser tp = getTraceParser();
		// The Throwable's trace is parsed for its third line, the frame that called this method.
		// Calling it through another helper would report the helper instead.
		new Throwable().printStackTrace(tp);
		Class oClass;
		try {

			oClass = ClassHelper.forName(tp.getClassName());
		} catch (Throwable t) { // Check for ClassNotFoundException or SecurityException:
			errMsg("Class " + tp.getClassName() + " not found\n");
			printStackTrace(TraceInstance.class, t);
			// An unknown class falls back to Object, so the check uses the default mask and the
			// java.lang package mask.
			oClass = Object.class;
		}		
		enter(oClass, tp.getMethodName(), sParams); 
    }
        
	//**************************
	// leave variants (String):
	//**************************
    /*******************************************************************
	* leave -- Output an leave message: "msg" will be shown 
	*
	* @param	iMask			The mask to check with
	* @param 	oClass			The class to check the mask for and print as prompt
	* @param 	oObject			The object to print as prompt
	* @param 	sMethod			Method name to output (if null, the literal "<init>"
	*							is used)
	* @param	sMsg			Leave message to output
	*******************************************************************/
    private void leave(int iMask, Class oClass, Object oObject, String sMethod, String sMsg) {
		if(hasMask(oClass, iMask)) {
			if (sMethod == null) {
				sMethod = CONSTRUCTOR;
			}
			printMessage(oClass, oObject, "Leaving "+sMethod+" "+sMsg+"\n", LEVEL_TRACE);
		}
    }
    
    public void leave(int iMask, Class oClass, String sMethod, String sMsg) {
		leave(iMask, oClass, null, sMethod, sMsg);
    }
    
    public void leave(Class oClass, String sMethod, String sMsg) {
		leave(MASK_TRACE, oClass, null, sMethod, sMsg);
    }
    
    public void leave(Object oObject, String sMethod, String sMsg) {
		leave(MASK_TRACE, oObject.getClass(), oObject, sMethod, sMsg);
    }
    
    public void leave(String sMsg) {
		final TraceParser tp = getTraceParser();
		new Throwable().printStackTrace(tp);
		Class oClass;
		try {
			oClass = ClassHelper.forName(tp.getClassName());
		} catch (Throwable t) { // Check for ClassNotFoundException or SecurityException:
			errMsg("Class " + tp.getClassName() + " not found\n");
			printStackTrace(TraceInstance.class, t);
			oClass = Object.class;
		}
		leave(MASK_TRACE, oClass, null, tp.getMethodName(), sMsg);
    }
        
	//**************************
	// leave variants (Exception):
	//**************************
    /*******************************************************************
	* leave -- Output an leave message: "exception" will be shown 
	*
	* @param	iMask			The mask to check with
	* @param 	oClass			The class to check the mask for and print as prompt
	* @param 	oObject			The object to print as prompt
	* @param 	sMethod			Method name to output (if null, the literal "<init>"
	*							is used)
	* @param	e				Exception to output with the leave message
	*******************************************************************/
    private void leave(int iMask, Class oClass, Object oObject, String sMethod, Exception e) {
		leave(iMask, oClass, oObject, sMethod, " with "+e+"\n");
    }
    
    public void leave(int iMask, Class oClass, String sMethod, Exception e) {
		leave(iMask, oClass, null, sMethod, e);
    }
    
    public void leave(Class oClass, String sMethod, Exception e) {
		leave(MASK_TRACE, oClass, null, sMethod, e);
    }
    
    public void leave(Object oObject, String sMethod, Exception e) {
		leave(MASK_TRACE, oObject.getClass(), oObject, sMethod, e);
    }
    
    public void leave(Exception e) {
		TraceParser tp = getTraceParser();
		new Throwable().printStackTrace(tp);
		Class oClass;
		try {
			oClass = ClassHelper.forName(tp.getClassName());
		} catch (Throwable t) { // Check for ClassNotFoundException or SecurityException:
			errMsg("Class " + tp.getClassName() + " not found\n");
			printStackTrace(TraceInstance.class, t);
			oClass = Object.class;
		}
		leave(MASK_TRACE, oClass, null, tp.getMethodName(), e);
    }
    
	/*******************************************************************
	* Is the class debuggable?
	*
	* @param	oClass	The class to check.
	* @return		TRUE if the class has been masked for debugging, FALSE otherwise
	*******************************************************************/
	public boolean isDebugged(Class oClass) {
		return theEnabledFlag && hasMask(oClass, MASK_DEBUG);
	}
	
	/*******************************************************************
	* Is the object debuggable?
	*
	* @param	oObject	The object to check.
	* @return		TRUE if the object/class has been masked for debugging, 
	*						FALSE otherwise
	*******************************************************************/
	public boolean isDebugged(Object oObject) {
		// oObject must not be null.
		return theEnabledFlag && isDebugged(oObject.getClass());
	}

	/*******************************************************************
	* Is the class traceable?
	*
	* @param	oClass	The class to check.
	* @return		TRUE if the class has been masked for tracing, FALSE otherwise
	*******************************************************************/
	public boolean isTraced(Class oClass) {
		return theEnabledFlag && hasMask(oClass, MASK_TRACE);
	}
	
	/*******************************************************************
	* Is the object traceable?
	*
	* @param	oObject	The object to check.
	* @return		TRUE if the object/class has been masked for tracing, 
	*						FALSE otherwise
	*******************************************************************/
	public boolean isTraced(Object oObject) {
		return theEnabledFlag && isTraced(oObject.getClass());
	}
	
	public boolean isInfoEnabled(Class oClass) {
		return theEnabledFlag && hasMask(oClass, MASK_INFO);
	}

	public boolean isInfoEnabled(Object oObject) {
		return theEnabledFlag && isInfoEnabled(oObject.getClass());
	}

	/*******************************************************************
	* Determine if a class has a particular mask
	*
	* @param	oClass		The class to check
	* @param	iFlag		The mask
	* @return						TRUE if the class has the requested mask, FALSE otherwise
	*******************************************************************/
	public boolean hasMask(Class oClass, int iFlag) {
		// The effective mask, including nested-class, package and default masks.
		return theEnabledFlag && (getMask(oClass, true) & iFlag) != 0;
	}
	
	/**
	 * Get the name of the package for the specified class.
	 *
	 * @param clazz the class
	 */
	public static String getPackageName(Class clazz) {
		return getPackageName(clazz.getName());
	}

	/**
	 * Get the name of the package, that corresponds to the specified classname.
	 * 
	 * @param classname The classname to get the package name from. Note: It is not
	 *                  verified that <tt>classname</tt> is a valid class name.
	 * @return The package name, or an empty string, if <tt>classname</tt> does not
	 *         contain a package name
	 */
	public static String getPackageName(String classname) {
		String sPackage = "";
		// "a.b.C" gives "a.b" and "C" gives "", which ends the parent search in PackageHashMap.
		int iDot = classname.lastIndexOf(".");
		if (iDot != -1) {
			sPackage = classname.substring(0, iDot);
		}
		return sPackage;
	}
	
	private void addPropertyInfo(StringBuffer buf, String title, String propName) {
		try {
			buf.append(title + System.getProperty(propName) + "\n");
		} catch (SecurityException se) {
			// A denied property leaves its line out.
			System.err.println("TraceInstance: Could not get system property " + propName + ": " + se);
		}
	}
	
	/**
	 * Returns platform, JVM, and log4j information. 
	 * 
	 * @return A string containing info about the Java platform etc.
	 * @see Log4jHelper#getLog4jVersion()
	 */
	public String getSystemInfo() {
		StringBuffer s = new StringBuffer(500);
		addPropertyInfo(s, "Java version    : ", "java.version");
		addPropertyInfo(s, "Java vendor     : ", "java.vendor");
		addPropertyInfo(s, "Java VM name    : ", "java.vm.name");
		addPropertyInfo(s, "Java VM version : ", "java.vm.version");
		addPropertyInfo(s, "Java VM vendor  : ", "java.vm.vendor");
		// Any failure leaves the Swing line out, and a missing implementation version prints as
		// "null".
		try {
			Package p = SwingUtilities.class.getPackage();
			s.append("Swing version   : " + p.getImplementationVersion() + "\n");
		} catch (Throwable t) { 
		}
		s.append("Log4j version   : " + Log4jHelper.getLog4jVersion() + "\n");
		addPropertyInfo(s, "OS name         : ", "os.name"); 
		addPropertyInfo(s, "OS architecture : ", "os.arch");
		addPropertyInfo(s, "OS version      : ", "os.version");
		addPropertyInfo(s, "Cur. directory  : ", "user.dir");
		addPropertyInfo(s, "Home directory  : ", "user.home");
		addPropertyInfo(s, "Temp directory  : ", "java.io.tmpdir");
		return s.toString();
	}
	
	public void systemInfoMsg() {
		forceMsg(getSystemInfo());
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the INFO bit is
	* set for the TraceInstance.
	*
	* @param	sMsg	The message.
	*******************************************************************/
	public void infoMsg(String sMsg) {
		if((getMask() & MASK_INFO) != 0) {
			final boolean haveLog4j = isLog4jEnabled();
			if (haveLog4j) {
				// Only the default mask is checked. Log4j gets the text without its trailing line
				// end, while the terminal and System.err get it unformatted, as given.
				theLog4jSupport.log("INFO", stripNewline(sMsg).toString());
			}	
			if (theTerm != null) {
				theTerm.print(sMsg);
			} else if (!haveLog4j) {
				System.err.print(sMsg);
				System.err.flush();
			}
		}
	}

	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the INFO bit is
	* set for this class.
	*
	* @param	oClass	The class to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void infoMsg(Class oClass, String sMsg) {
		if(isInfoEnabled(oClass)) {
			printMessage(oClass, null, sMsg, LEVEL_INFO);
		}
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal iff the INFO bit is
	* set for this object.
	*
	* @param	oObject	The object to identify the message source.
	* @param	sMsg	The message.
	*******************************************************************/
	public void infoMsg(Object oObject, String sMsg) { 	 
		if(oObject == null) {
			oObject = Boolean.FALSE;
		}
		if(isInfoEnabled(oObject)) {
			printMessage((Class) null, oObject, sMsg, LEVEL_INFO);
		}
	}
	
	/*******************************************************************
	* Print a message via the Troubleshooting Terminal regardless of the 
	* TraceInstance mask.
	*
	* @param	sMsg	The message.
	*******************************************************************/
	public void forceMsg(String sMsg) {
		StringBuffer fmtMsg;
		
		boolean haveLog4j = isLog4jEnabled();
			
		if (haveLog4j) {
			// Printed regardless of masks and of the enabled flag. No date, thread or prompt is
			// added; only the final line end is ensured.
			theLog4jSupport.log(LEVEL_FORCE, stripNewline(sMsg).toString());
		}
		
		fmtMsg = addNewline(new StringBuffer(sMsg));

		if (theTerm != null) {
			theTerm.print(fmtMsg.toString());
		} else if (!haveLog4j) {
			System.err.print(fmtMsg.toString());
			System.err.flush();
		}
	}

	/**
	 * Returns true, if Log4j is available, that is it was possible to 
	 * initialize the Log4j API successfully. Log4j is only used after 
	 * a call to enableLog4j().
	 */
	public boolean isLog4jAvailable() {
		boolean available = 0 != (theLog4jFlag&LOG4J_AVAILABLE);	
		// Loading is attempted until it succeeds or fails once. After a failure it is never tried
		// again.
		if (!available && 0 == (theLog4jFlag&LOG4J_FAILED)) {
			synchronized (this) {
				try {
					theLog4jSupport = Log4jHelper.getLog4jSupport(getAppName());
					theLog4jFlag |= LOG4J_AVAILABLE;
					available = true;
				} catch (Throwable t) { // ClassNotFoundException, NoClassDefFoundError, SecurityException etc.
					// Assignment rather than OR clears any other bits.
					theLog4jFlag = LOG4J_FAILED;
				}
			}
		}
		return available;
	}

	/**
	 * Returns true only, if Log4j is available and in use for this TraceInstance,
	 * which requires a call to <tt>enableLog4j</tt>.
	 */
	public boolean isLog4jEnabled() {
		return isLog4jAvailable() && 0 != (theLog4jFlag&LOG4J_ENABLED);	
	}

	/**
	 * Returns true only, if Log4j is enabled and its logger based filtering
	 * is used.
	 */
	public boolean isLog4jFilteringEnabled() {
		// Reads the flags only and doesn't trigger loading Log4j.
		return 0 != (theLog4jFlag&LOG4J_ENABLED) && 0 != (theLog4jFlag&LOG4J_FILTERING);	
	}
	
	/**
	 * Method used to make sure that Log4j is configured with the property  
	 * file (or similar) given through the interface to TraceInstance.
	 * The log file path is checked and changed if required.
	 * 
	 * @param props Properties to reconfigure Log4j with.
	 */
	synchronized public void reconfigureLog4j(Properties props) {
		if (isLog4jAvailable()) {
			final Properties log4jProps = Log4jHelper.getLog4jProps(props);
			// Only the Log4j entries returned by getLog4jProps are used. With none, the current
			// Log4j setup stays.
			if (log4jProps.size() > 0) {
				Log4jHelper.checkPathLog4j(log4jProps, TRACE_PROP_LOGFILE);
				theLog4jSupport.configure(log4jProps);
				dbgMsg("Log4j has been reconfigured.");
			} else {
				errMsg("Could not reconfigure Log4j because no properties were found");
			}
		} else {
			dbgMsg("Log4j is not available or couldn't be initialized.");
		}
	}
	
	/**
	 * Enable logging through Log4j without properties. This method requires
	 * that the log4j.jar is in the CLASSPATH.
	 */
	public void enableLog4j() {
		enableLog4j(null);
	}

	/**
	 * Enable logging through Log4j. This method requires that the log4j.jar is in 
	 * the CLASSPATH.
	 * 
	 * @param props Properties to init. Log4j with, or null.
	 */
	synchronized public void enableLog4j(Properties props) {
		if (!isLog4jAvailable()) {
			System.err.println("Log4j not available (log4j.jar in the classpath?)\n");
		} else if (!isLog4jEnabled()) {
			initLog4j(props);
			theLog4jFlag |= LOG4J_ENABLED;
		} 
	}

	/**
	 * Disable logging through Log4j (if it was enabled before). 
	 * Note: Log4j is NOT closed.
	 */
	synchronized public void disableLog4j() {
		// The filtering bit is kept, but isLog4jFilteringEnabled reports false until Log4j is
		// enabled again.
		theLog4jFlag &= ~LOG4J_ENABLED; 
		dbgMsg("Log4j has been disabled.");
	}
  	
  	/**
	 * Return the Revision and Source Code ID. Note that this version number is
	 * not related to the class's functional version.
	 */
    public String getRCSId() {
    	return getClassRCSId();
    }

	/**
	 * Return the Revision and Source Code ID. Note that this version number is
	 * not related to the class's functional version.
	 */
    public static String getClassRCSId() {
        return "$Id: TraceInstance.java,v 34.13 2007/08/17 15:26:20 devuser Exp $";
    }
    	
	/**
	 * Configures Log4j with the Log4j properties found in <tt>props</tt>,
	 * after checking the log file path, and switches on Log4j's filtering
	 * if "Trace.UseLog4jFiltering" is true. Errors are reported to System.err.
	 * 
	 * @param props Properties that are used to configure Log4j.
	 */
	private void initLog4j(Properties props) {
		
		if (isLog4jAvailable()) {
			try {
				final Properties log4jProps = Log4jHelper.getLog4jProps(props);
				// With no Log4j entries, Log4j keeps whatever setup it already has.
				if (log4jProps.size() > 0) {
					Log4jHelper.checkPathLog4j(log4jProps, TRACE_PROP_LOGFILE);
					theLog4jSupport.configure(log4jProps); 
				}
			
				System.out.println("Log4j has been detected and will be used for logging");
			
				// Log4j's filtering is only used if the user asks for it:
				if (props != null) {
				    // Filtering is only switched on here, never off. null props leave it as it is.
				    final String tmp = props.getProperty(TRACE_USE_LOG4J_FILTERING);
				    if (tmp != null && Boolean.valueOf(tmp).booleanValue()) {
					    System.out.println("Log4j's class filtering mechanism is in effect");
					    theLog4jFlag |= LOG4J_FILTERING;
				    }
				}
				System.out.println(); 
			} catch (Throwable t) {
				System.err.println("Could not enable log4j: " + t + "\n"); 
				t.printStackTrace();
			}
		}
	}
	 	
	/*******************************************************************
	* Add a class to the table of known classes
	*
	* @param		sName		The class name
	* @param		sMask		The String representation of the mask -- it
	*							will be decomposed to an int
	*******************************************************************/
	private void addClass(String sName, String sMask) {
		int iMask = 0;
		try {
			if(sMask != null) {
				// Masks are decimal, so "3" means trace and debug. "0x3" is reported as illegal
				// and the class isn't added. A null mask registers 0.
				iMask = Integer.parseInt(sMask);
			}
			addClass(sName, iMask);
		} catch(NumberFormatException e) {
			System.err.println("TraceInstance: Class \"" + sName + "\" has illegal mask \"" + sMask + "\"");
		}
	}

	/*************************************************
	 * Add a class to the table of traceable classes
	 *
	 * @param		oClass			The class object to add
	 * @param		iMask			The mask to add to the class
	 ***********************************************/
	private void addClass(Class oClass, int iMask) {
		addClass(oClass.getName(), iMask);
	}

	/*******************************************************************
	* Add a class to the table of known classes
	*
	* @param		sName		The class name
	* @param		iMask		The mask to use
	*******************************************************************/
	private void addClass(String sName, int iMask) {
		// Only a positive mask turns tracing on; MASK_ALL leaves the sign bit clear so it counts.
		// A zero or negative mask never turns tracing off.
		if (iMask > 0) {
			setEnabled(true);
		}
		theRegisteredClasses.put(sName, getInteger(iMask));
	}
	
	/*******************************************************************
	* Add a package to the table of known packages
	*
	* @param		sName		The package name
	* @param		sMask		The mask to use
	*******************************************************************/
	private void addPackage(String sName, String sMask) {
		int iMask = 0;
		try {
			if(sMask != null) {
				iMask = Integer.parseInt(sMask);
			}
			// Adds to any mask already registered for the package.
			addPackageMask(sName, iMask);
		} catch(NumberFormatException e) {
			System.err.println("TraceInstance: Illegal mask " + sMask);
		}
	}
	

	/*******************************************************************
	* removeClass - Remove a class completely from the TraceInstance
	*
	* @param		oClass			The class object to remove
	*******************************************************************/
	private void removeClass(Class oClass) {
		theRegisteredClasses.remove(oClass.getName());
	}

	/*******************************************************************
	* Remove a class from the table of traceable classes
	*
	* @param		sClass			The fully qualified class name to remove
	*******************************************************************/
	public void removeClass(String sClass) {
		theRegisteredClasses.remove(sClass);
	}
	
	/***********************************************
	* Returns the trace parser, cleared for a new stack trace.
	************************************************/
	public TraceParser getTraceParser() {
		// Created on first use, then reused.
		if (theTraceParser == null) {
			theTraceParser = new TraceParser();
		}
		theTraceParser.clear();
		return theTraceParser;		
	}
	
	private static Integer getInteger(int i) {
		Integer result = null;
		
		// 0 to 3 map to the shared instances; see ZERO.
		switch(i) {
			case 0: result = ZERO;		break;
			case 1: result = ONE;		break;
			case 2: result = TWO;		break;
			case 3: result = THREE;		break;
			default : result = new Integer( i ); break;
		}
		return result;
	}
	
	

	//*******************************************************************
	//*										INNER CLASS
	//*******************************************************************
	public class TraceParser extends PrintStream {
		/** The class name being parsed */
		private String className;

		/** The method name being parsed */
		private String methodName;

		/** The file name being parsed */
		private String fileName;

		/** The line number being parsed */
		private String lineNumber;

		/** The current state we are in */
		private int state;

		/** The line number being processed */
		private int line;

		/** The column number being processed */
		private int column;

		/** The column number of the method's name */
		private int methodNameColumn;

		/***********************************************
		 * Default constructor.  
		 ************************************************/
		public TraceParser() {
			super(System.out);
			clear();
		}

		/***********************************************
		* Clears the cached information
		************************************************/
		public void clear() {
			// Must run before each parse, since the state machine only ever moves forward.
			className = "";
			methodName = "";
			fileName = "";
			lineNumber = "";
			state = 0;
			line = 0;
			column = 0;
			methodNameColumn = 0;
		}
	    /***************************************************
		*
		* Write a buffer of data to the printer.
	    *
		* @param	buf			The buffer containing data
		* @param	off			The offset into the buffer
		* @param	len			The length to parse
		*
		*****************************************************/
		public void write(byte[] buf, int off, int len) {
			// Each byte is taken as one char, so only single-byte characters come through
			// unchanged. Nothing is passed on to System.out.
			for (int i = off; i < off + len; i++) {
				generate((char) buf[i]);
			}
		}

		/*******************************************
		 * State machine over a printed stack trace:
		 * state 0 skips to the caller's frame (third line, after "\tat "),
		 * state 1 collects the class and method name up to '(',
		 * state 3 collects the file name up to ':',
		 * state 4 collects the line number up to ')'.
		 **********************************************/
		private void generate(char cChar) {
			switch(state) {
			case 0:
				if (cChar == '\n') {
					line++;
					column = 0;
				} else {
					column++;
				}
				if (line == 2 && column == 4){
					state = 1;
					column = 0;
				}
				break;

			case 1:
				if (cChar == '(') {
					// methodNameColumn holds the index of the last dot. For example,
					// "com.x.Foo.bar(" gives class "com.x.Foo" and method "bar", and constructors
					// show "<init>".
					methodName = className.substring(methodNameColumn + 1);
					className = className.substring(0, methodNameColumn);
					state = 3;
				} else {
					if (cChar == '.') {
						methodNameColumn = column;
					}
					className += cChar;
					column++;
				}
				break;

			case 3:
				if (cChar == ':') {
					// State 5 is final, and everything after the line number is ignored.
					state++;
				} else {
					fileName += cChar;
				}
				break;

			case 4:
				if (cChar == ')') {
					state++;
				} else {
					lineNumber += cChar;
				}
				break;
			}
		}

	    /***************************************************
		*
		* Returns the master class name
	    *
		*****************************************************/
		public String getClassName() {
			return className;
		}

	    /***************************************************
		*
		* Returns the method name
	    *
		*****************************************************/
		public String getMethodName() {
			return methodName;
		}

	    /***************************************************
		*
		* Returns the file name
	    *
		*****************************************************/
		public String getFileName() {
			return fileName;
		}

	    /***************************************************
		*
		* Returns the line number as a string
	    *
		*****************************************************/
		public String getLineNumber()	{
			return lineNumber;
		}
	}
	//*******************************************************************
	//*									END OF INNER CLASS
	//*******************************************************************
	
	/**
	 * Manages package names and their masks.
	 * A package without an own mask gets the mask of the nearest parent
	 * package that has one; further masks up the name are not taken into
	 * account.
	 * The results of these searches are cached in tmpMap, so that a
	 * package is searched for only once. Example: "a.b" is registered but
	 * "a.b.c.d" is not; after searching for "a.b.c.d", its mask is taken
	 * from tmpMap.
	 * tmpMap is cleared every time a mask in regMap changes.
	 */ 
	static class PackageHashMap implements Cloneable {
		/**
		 * Within TraceInstance this nested class is the one meant by PackageHashMap, not the
		 * package-level class of the same name.
		 */
		private HashMap<String,Integer> regMap;
		private HashMap<String,Integer> tmpMap;
		
		PackageHashMap(int size) {
			regMap = new HashMap<String,Integer>(size);
			// The cache holds every name looked up, not only the registered ones.
			tmpMap = new HashMap<String,Integer>(2*size);
		}
				
		public Object clone() {
			PackageHashMap clone = null;
			try {
				// This can't fail, since the class implements Cloneable. The maps are copied so
				// each side's puts stay separate.
				clone = (PackageHashMap) super.clone();
			} catch (CloneNotSupportedException cnse) {
			}
			clone.regMap = (HashMap<String,Integer>) regMap.clone();
			clone.tmpMap = (HashMap<String,Integer>) tmpMap.clone();
			return clone;
		}

		void clear() {
			regMap.clear();
			tmpMap.clear();
		}

		Set keySet() {
			return regMap.keySet();
		}
		
		Integer put(String packageName, Integer newMask) {
			Integer oldMask = regMap.put(packageName, newMask);
			// Every cached lookup derives from regMap, so any changed value drops the cache. A new
			// zero entry changes no result and keeps it.
			if (
				oldMask == null && newMask.intValue() != 0 || 
				oldMask != null && oldMask.intValue() != newMask.intValue()
			) {
				tmpMap.clear();
			}
			return oldMask;
		}
		
		Integer get(String packageName) {
			return get(packageName, true);
		}

		Integer get(String packageName, boolean recursive) {

			Integer mask = null;

			if (!recursive) {
				// Non-recursive lookups bypass the cache and return only what was registered.
				mask = regMap.get(packageName);
			} else {
				// Package searched for ? 
				if (packageName.length() > 0) {
					// 1. Search in temporary package mask map:
					mask = tmpMap.get(packageName);
					if (mask == null) {
						// 2. Search in regular package mask map:
						mask = regMap.get(packageName);
						// An explicit zero counts as no mask, so with "a"=1 and "a.b"=0 a lookup
						// of "a.b" yields 1.
						if ((mask == null || mask == ZERO) && recursive) {
							// 3. Recursive search in the parent package,
							// the result is cached:
							mask = get(getPackageName(packageName));
							if (mask == null) {
								// The first miss returns null while ZERO is cached, so later
								// lookups of the same name return ZERO. Callers treat both as no
								// mask.
								tmpMap.put(packageName, ZERO);
							} else {
								tmpMap.put(packageName, mask);
							}
						}
					}
				}
			}
			return mask;
		}
	} 
}

/*
 * Implements Log4jSupport on the log4j Logger and Level API, converting the interface's level name
 * strings to Level objects and back. An instance keeps one default Logger, chosen by name in the
 * constructor. That Logger is used directly by setLogLevel, getLogLevel and the one-argument
 * isLogEnabledFor, and the Class and name overloads use it when their first argument is null. The
 * public log methods all pass through one private log method that chooses the Level, and the two
 * static getLevel methods do the string and Level conversions.
 */
package com.jalvono.share.trace.log4j;

import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log4jAdapter129 implements Log4jSupport {

   private Logger theLogger;

   /**
    * Supplies TRACE and FORCE levels, named by LEVEL_TRACE and LEVEL_FORCE; the subclass reaches
    * the protected Level constructor.
    */
   public static class Log4jLevel extends Level {
      public static int TRACE_INT = 19000; // between DEBUG and INFO
      public static int FORCE_INT = Integer.MAX_VALUE - 1; // highest priority, just below Integer.MAX_VALUE

      public static final Log4jLevel TRACE = new Log4jLevel(TRACE_INT, LEVEL_TRACE, 6);
      public static final Log4jLevel FORCE = new Log4jLevel(FORCE_INT, LEVEL_FORCE, 6);

      protected Log4jLevel(int level, String name, int sysLevel) {
         super(level, name, sysLevel);
      }
   }

   //-------------
   public Log4jAdapter129(String loggerName) {
      // Logger.getLogger hands back the same Logger for a repeated name, so adapters created with
      // one name share its level.
      theLogger = getDefaultLogger(loggerName);
   }

   private static Logger getDefaultLogger(String loggerName) {
      return Logger.getLogger(loggerName);
   }

   private Logger getLogger(Class clazz) {
      return (clazz == null ? theLogger : Logger.getLogger(clazz));
   }

   private Logger getLogger(String name) {
      return (name == null ? theLogger : Logger.getLogger(name));
   }

   public void log(String level, String msg) {
      log(theLogger, level, msg);
   }

   public void log(String loggerName, String level, String msg) {
      log(getLogger(loggerName), level, msg);
   }

   public void log(Class clazz, String level, String msg) {
      log(getLogger(clazz), level, msg);
   }

   /**
    * The level string is matched by reference, not by content, so only the LEVEL_ constants
    * themselves select a level; any other string or null logs at INFO. For example, LEVEL_TRACE
    * logs at TRACE, between DEBUG and INFO.
    */
   private void log(Logger logger, String level, String msg) {
      if (level == LEVEL_DEBUG) {
         logger.log(Level.DEBUG, msg);
      } else if (level == LEVEL_TRACE) {
         logger.log(Log4jLevel.TRACE, msg);
      } else if (level == LEVEL_ERROR) {
         logger.log(Level.ERROR, msg);
      } else if (level == LEVEL_WARN) {
         logger.log(Level.WARN, msg);
      } else if (level == LEVEL_FATAL) {
         logger.log(Level.FATAL, msg);
      } else if (level == LEVEL_FORCE) {
         logger.log(Log4jLevel.FORCE, msg);
      } else {
         logger.log(Level.INFO, msg);
      }
   }

   /**
    * Configures log4j globally, affecting all loggers rather than just this adapter's default
    * Logger.
    */
   public void configure(Properties props) {
      PropertyConfigurator.configure(props);
   }

   public void setLogLevel(String level) {
      // Sets the level of the default Logger alone; loggers reached by class or name are
      // untouched.
      theLogger.setLevel(getLevel(level));
   }

   public String getLogLevel() {
      return getLevel(theLogger.getLevel());
   }

   public boolean isLogEnabledFor(String level) {
      return theLogger.isEnabledFor(getLevel(level));
   }

   public boolean isLogEnabledFor(Class clazz, String level) {
      return getLogger(clazz).isEnabledFor(getLevel(level));
   }

   public boolean isLogEnabledFor(String loggerName, String level) {
      return getLogger(loggerName).isEnabledFor(getLevel(level));
   }
   //-------------

   private static Level getLevel(String level) {
      // Accepts either a constant or an equal string, so a level read from configuration text
      // still matches. A name not listed gives INFO, and a null argument throws
      // NullPointerException at equals.
      Level prio = Level.INFO;
      if ((level == LEVEL_DEBUG) || level.equals(LEVEL_DEBUG)) {
         prio = Level.DEBUG;
      } else if ((level == LEVEL_TRACE) || level.equals(LEVEL_TRACE)) {
         prio = Log4jLevel.TRACE;
      } else if ((level == LEVEL_ERROR) || level.equals(LEVEL_ERROR)) {
         prio = Level.ERROR;
      } else if ((level == LEVEL_WARN) || level.equals(LEVEL_WARN)) {
         prio = Level.WARN;
      } else if ((level == LEVEL_FATAL) || level.equals(LEVEL_FATAL)) {
         prio = Level.FATAL;
      } else if ((level == LEVEL_FORCE) || level.equals(LEVEL_FORCE)) {
         prio = Log4jLevel.FORCE;
      }
      return prio;
   }

   private static String getLevel(Level prio) {
      // Identity comparison with the known Level objects; a null level or any unlisted Level, INFO
      // among them, returns LEVEL_INFO.
      String level = LEVEL_INFO;
      if (prio == Level.DEBUG) {
         level = LEVEL_DEBUG;
      } else if (prio == Log4jLevel.TRACE) {
         level = LEVEL_TRACE;
      } else if (prio == Level.ERROR) {
         level = LEVEL_ERROR;
      } else if (prio == Level.WARN) {
         level = LEVEL_WARN;
      } else if (prio == Level.FATAL) {
         level = LEVEL_FATAL;
      } else if (prio == Log4jLevel.FORCE) {
         level = LEVEL_FORCE;
      }
      return level;
   }

   //-------------
   public String getVersion() {
      String version = "<unknown>";
      try {
         // The Category class is found once and kept; a Category array's component type is that
         // class.
         if (categoryClass == null) {
            categoryClass = (new Category[0]).getClass().getComponentType();
         }
         Package p = categoryClass.getPackage();
         // Returns null if the package manifest carries no implementation version; "<unknown>"
         // remains only when an exception is thrown, for instance on a null Package.
         version = p.getImplementationVersion();
      } catch (Throwable t) {
         // eat it!
      }
      return version;
   }

   /**
    * Returns the CVS revision of this file.
    */
   public String getRCSId() {
      return getClassRCSId();
   }
   /**
    * Returns the CVS revision of this file.
    */
   public static String getClassRCSId() {
      return "$Id: Log4jAdapter129.java,v 34.2 2006/03/28 10:40:40 jdoe01 Exp $"; //$NON-NLS-1$
   }
   /**
    * Static cache shared by all instances and set on the first getVersion call.
    */
   static Class categoryClass;
}

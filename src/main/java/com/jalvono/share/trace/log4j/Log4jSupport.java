/*
 * Declares the string level names and the logging, configuration and level-check operations that
 * the log4j adapters implement. Callers should pass these constants, because the adapters' log
 * methods compare levels by reference.
 */
package com.jalvono.share.trace.log4j;

import java.util.Properties;

public interface Log4jSupport {

   /**
    * Interface fields are implicitly public static final, so implementations use these names
    * unqualified.
    */
   static final String LEVEL_INFO = "INFO";
   static final String LEVEL_TRACE = "TRACE";
   static final String LEVEL_DEBUG = "DEBUG";
   static final String LEVEL_WARN = "WARN";
   static final String LEVEL_ERROR = "ERROR";
   static final String LEVEL_FATAL = "FATAL";
   static final String LEVEL_FORCE = "FORCE";

   public void log(String level, String msg);
   public void log(String loggerName, String level, String msg);
   public void log(Class clazz, String level, String msg);
   public void configure(Properties props);
   public String getVersion();
   public void setLogLevel(String level);
   public String getLogLevel();
   public boolean isLogEnabledFor(String level);
   public boolean isLogEnabledFor(Class clazz, String level);
   public boolean isLogEnabledFor(String loggerName, String level);
}

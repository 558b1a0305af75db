package com.jalvono.share.util;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The BuildVersion object retrieves the build number and build date recorded in the
 * build version file found relative to a given class.
 */
class BuildVersion {

   private Properties m_props = new Properties();
   private static final String PROP_NUMBER = "number";
   private static final String PROP_BUILD_DATE = "build-date";

   private static final String VERSION_FILE = "build.version";
   private static final Logger LOGGER = Trace.getLogger(BuildVersion.class);

   private static final String UNKNOWN_VERSION = "0";
   //---------------------------------------------------------------

   /**
    * Loads the build version information found relative to the given class.
    *
    * @param clazz Class used to locate the build version file.
    */
   BuildVersion(Class clazz) {
      // If the search yields null, openStream throws the NullPointerException caught below. Either
      // failure is only logged and leaves m_props empty, so the getters fall back to their
      // defaults.
      URL url = URLHelper.search(clazz, VERSION_FILE);
      try {
         InputStream in = url.openStream();
         try {
            m_props.load(in);
         } finally {
            // Closed in finally so the stream is released even when load fails.
            in.close();
         }
      } catch (IOException e) {
         LOGGER.error("Unable to read build version from: " + url, e);
      } catch (NullPointerException e) {
         LOGGER.error("Build version file not found for class: " + clazz.getName());
      }
   }

   /**
    * Retrieves the build number relative to the class having been evaluated by the constructor.
    *
    * @return Build number.
    */
   public String getNumber() {
      String number = m_props.getProperty(PROP_NUMBER);
      if (StringHelper.isEmpty(number)) {
         // A missing or empty number is reported as "0".
         number = UNKNOWN_VERSION;
      }
      return number;
   }

   /**
    * Retrieves the date of the build relative to the class having been evaluated by the constructor.
    *
    * @return Date of the build.
    */
   public String getDate() {
      String date = m_props.getProperty(PROP_BUILD_DATE);
      if (StringHelper.isEmpty(date)) {
         // A missing or empty build-date is replaced by a formatted DateTime, so this never
         // returns null.
         DateTime dt = new DateTime();
         date = dt.formatDateTime();
      }
      return date;
   }

   /**
    * Retrieves the date of the build relative to the class having been evaluated by the constructor.
    *
    * @return Date of the build.
    */
   public Date getDateAsDate() {
      String date = getDate();
      // A new SimpleDateFormat on every call, because instances are not thread-safe. The text must
      // match this pattern exactly, including the zone suffix.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
      try {
         return df.parse(date);
      } catch(ParseException eaten) {
         // Text that does not parse yields null, so callers must check for it.
         return null;
      }
   }

}

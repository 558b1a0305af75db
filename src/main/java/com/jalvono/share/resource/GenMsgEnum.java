/*
 * Defines a fixed set of string constants, each holding the text passed to its constructor, such
 * as "Title.Error" for TITLE_ERROR. That text is returned unchanged by both getString and
 * getValue. getDescription always returns null. getRCSId delegates to the static getClassRCSId, so
 * every constant and the class itself report the same identifier string.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

public enum GenMsgEnum implements StringEnum
  {
      OK("OK"),
      CANCEL("CANCEL"),
      APPLY("APPLY"),
      SAVE("SAVE"),
      YES("YES"),
      NO("NO"),
      COPYRIGHT("Copyright"),
      ABORT("Abort"),
      ABORTING("Aborting"),
      CLOSE("Close"),
      PRINT("Print"),
      SEARCH("Search"),
      BROWSE("Browse"),
      INIT("Init"),
      TITLE_ERROR("Title.Error"),
      TITLE_WARNING("Title.Warning"),
      TITLE_QUESTION("Title.Question"),
      TITLE_INFORMATION("Title.Information"),
      TITLE_SELECTION("Title.Selection"),
      TITLE_FILE_CHECKOUT("Title.FileCheckout"),
      TITLE_FILE_CHECKIN("Title.FileCheckin"),
      ERR_FILE_EXISTS("Err.FileExists"),
      ERR_FILE_NOT_FOUND("Err.FileNotFound"),
      ERR_FILE_TOO_BIG("Err.FileTooBig"),
      ERR_FILE_INVALID("Err.FileInvalid"),
      ERR_FILE_CHECKOUT("Err.FileCheckout"),
      ERR_FILE_CHECKIN("Err.FileCheckin"),
      ERR_FILE_RESERVATION("Err.FileReservation"),
      ERR_STATE_CHANGE("Err.StateChange"),
      ERR_STATE_NO_TRANSITIONS("Err.StateNoTransitions"),
      ERR_LAUNCH("Err.Launch"),
      ERR_NO_APP("Err.NoApp"),
      ERR_NO_FILE("Err.NoFile"),
      ERR_NO_WORKINGFILE("Err.NoWorkingFile"),
      ERR_RESERVATION("Err.Reservation"),
      ERR_RESERVATION_UNSET("Err.ReservationUnset"),
      ERR_NOT_RESERVED("Err.NotReserved"),
      ERR_UNSUPPORTED_ENCODING("Err.UnsupportedEncoding"),
      ERR_UNSUPPORTED_LANGUAGE("Err.UnsupportedLanguage");

      /**
       * Assigned once in the constructor and never changed.
       */
      private final String value;
  
      private GenMsgEnum(String stringValue)
          {
              value = stringValue;
          }

      public String getString()
          {
              return value;
          }
  
      public String getDescription()
          {
              // No constant carries a description, so callers always receive null here.
              return null;
          }
  
      public Object getValue()
          {
              // Returns the same String as getString, only typed as Object.
              return value;
          }
  
      public String getRCSId()
          {
              return getClassRCSId();
          }
  
      public static String getClassRCSId()
          {
              return "$Id: GenMsgEnum.java,v 34.4 2007/04/04 13:38:13 devuser Exp $";
          }
  }

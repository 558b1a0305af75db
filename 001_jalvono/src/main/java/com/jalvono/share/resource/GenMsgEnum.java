package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import net.sf.retrotranslator.runtime.java.lang.Enum_;

public final class GenMsgEnum extends Enum_<GenMsgEnum>  implements StringEnum
  {
      public static final GenMsgEnum OK;
      public static final GenMsgEnum CANCEL;
      public static final GenMsgEnum APPLY;
      public static final GenMsgEnum SAVE;
      public static final GenMsgEnum YES;
      public static final GenMsgEnum NO;
      public static final GenMsgEnum COPYRIGHT;
      public static final GenMsgEnum ABORT;
      public static final GenMsgEnum ABORTING;
      public static final GenMsgEnum CLOSE;
      public static final GenMsgEnum PRINT;
      public static final GenMsgEnum SEARCH;
      public static final GenMsgEnum BROWSE;
      public static final GenMsgEnum INIT;
      public static final GenMsgEnum TITLE_ERROR;
      public static final GenMsgEnum TITLE_WARNING;
      public static final GenMsgEnum TITLE_QUESTION;
      public static final GenMsgEnum TITLE_INFORMATION;
      public static final GenMsgEnum TITLE_SELECTION;
      public static final GenMsgEnum TITLE_FILE_CHECKOUT;
      public static final GenMsgEnum TITLE_FILE_CHECKIN;
      public static final GenMsgEnum ERR_FILE_EXISTS;
      public static final GenMsgEnum ERR_FILE_NOT_FOUND;
      public static final GenMsgEnum ERR_FILE_TOO_BIG;
      public static final GenMsgEnum ERR_FILE_INVALID;
      public static final GenMsgEnum ERR_FILE_CHECKOUT;
      public static final GenMsgEnum ERR_FILE_CHECKIN;
      public static final GenMsgEnum ERR_FILE_RESERVATION;
      public static final GenMsgEnum ERR_STATE_CHANGE;
      public static final GenMsgEnum ERR_STATE_NO_TRANSITIONS;
      public static final GenMsgEnum ERR_LAUNCH;
      public static final GenMsgEnum ERR_NO_APP;
      public static final GenMsgEnum ERR_NO_FILE;
      public static final GenMsgEnum ERR_NO_WORKINGFILE;
      public static final GenMsgEnum ERR_RESERVATION;
      public static final GenMsgEnum ERR_RESERVATION_UNSET;
      public static final GenMsgEnum ERR_NOT_RESERVED;
      public static final GenMsgEnum ERR_UNSUPPORTED_ENCODING;
      public static final GenMsgEnum ERR_UNSUPPORTED_LANGUAGE;
      private final String value;
      private static final GenMsgEnum ENUM$VALUES[];
      static Class enumClass;
  
      public static final GenMsgEnum[] values()
          {
              return (GenMsgEnum[])ENUM$VALUES.clone();
          }
  
      public static GenMsgEnum valueOf(String name)
          {
              Class tempClass;
              if((tempClass = enumClass) == null)
                  enumClass = tempClass = (new GenMsgEnum[0]).getClass().getComponentType();
              return (GenMsgEnum)Enum_.valueOf(tempClass, name);
          }
  
      private GenMsgEnum(String name, int ordinal, String stringValue)
          {
              super(name, ordinal);
              value = stringValue;
          }

      public String getString()
          {
              return value;
          }
  
      public String getDescription()
          {
              return null;
          }
  
      public Object getValue()
          {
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
      
      static
          {
              OK = new GenMsgEnum("OK", 0, "OK");
              CANCEL = new GenMsgEnum("CANCEL", 1, "CANCEL");
              APPLY = new GenMsgEnum("APPLY", 2, "APPLY");
              SAVE = new GenMsgEnum("SAVE", 3, "SAVE");
              YES = new GenMsgEnum("YES", 4, "YES");
              NO = new GenMsgEnum("NO", 5, "NO");
              COPYRIGHT = new GenMsgEnum("COPYRIGHT", 6, "Copyright");
              ABORT = new GenMsgEnum("ABORT", 7, "Abort");
              ABORTING = new GenMsgEnum("ABORTING", 8, "Aborting");
              CLOSE = new GenMsgEnum("CLOSE", 9, "Close");
              PRINT = new GenMsgEnum("PRINT", 10, "Print");
              SEARCH = new GenMsgEnum("SEARCH", 11, "Search");
              BROWSE = new GenMsgEnum("BROWSE", 12, "Browse");
              INIT = new GenMsgEnum("INIT", 13, "Init");
              TITLE_ERROR = new GenMsgEnum("TITLE_ERROR", 14, "Title.Error");
              TITLE_WARNING = new GenMsgEnum("TITLE_WARNING", 15, "Title.Warning");
              TITLE_QUESTION = new GenMsgEnum("TITLE_QUESTION", 16, "Title.Question");
              TITLE_INFORMATION = new GenMsgEnum("TITLE_INFORMATION", 17, "Title.Information");
              TITLE_SELECTION = new GenMsgEnum("TITLE_SELECTION", 18, "Title.Selection");
              TITLE_FILE_CHECKOUT = new GenMsgEnum("TITLE_FILE_CHECKOUT", 19, "Title.FileCheckout");
              TITLE_FILE_CHECKIN = new GenMsgEnum("TITLE_FILE_CHECKIN", 20, "Title.FileCheckin");
              ERR_FILE_EXISTS = new GenMsgEnum("ERR_FILE_EXISTS", 21, "Err.FileExists");
              ERR_FILE_NOT_FOUND = new GenMsgEnum("ERR_FILE_NOT_FOUND", 22, "Err.FileNotFound");
              ERR_FILE_TOO_BIG = new GenMsgEnum("ERR_FILE_TOO_BIG", 23, "Err.FileTooBig");
              ERR_FILE_INVALID = new GenMsgEnum("ERR_FILE_INVALID", 24, "Err.FileInvalid");
              ERR_FILE_CHECKOUT = new GenMsgEnum("ERR_FILE_CHECKOUT", 25, "Err.FileCheckout");
              ERR_FILE_CHECKIN = new GenMsgEnum("ERR_FILE_CHECKIN", 26, "Err.FileCheckin");
              ERR_FILE_RESERVATION = new GenMsgEnum("ERR_FILE_RESERVATION", 27, "Err.FileReservation");
              ERR_STATE_CHANGE = new GenMsgEnum("ERR_STATE_CHANGE", 28, "Err.StateChange");
              ERR_STATE_NO_TRANSITIONS = new GenMsgEnum("ERR_STATE_NO_TRANSITIONS", 29, "Err.StateNoTransitions");
              ERR_LAUNCH = new GenMsgEnum("ERR_LAUNCH", 30, "Err.Launch");
              ERR_NO_APP = new GenMsgEnum("ERR_NO_APP", 31, "Err.NoApp");
              ERR_NO_FILE = new GenMsgEnum("ERR_NO_FILE", 32, "Err.NoFile");
              ERR_NO_WORKINGFILE = new GenMsgEnum("ERR_NO_WORKINGFILE", 33, "Err.NoWorkingFile");
              ERR_RESERVATION = new GenMsgEnum("ERR_RESERVATION", 34, "Err.Reservation");
              ERR_RESERVATION_UNSET = new GenMsgEnum("ERR_RESERVATION_UNSET", 35, "Err.ReservationUnset");
              ERR_NOT_RESERVED = new GenMsgEnum("ERR_NOT_RESERVED", 36, "Err.NotReserved");
              ERR_UNSUPPORTED_ENCODING = new GenMsgEnum("ERR_UNSUPPORTED_ENCODING", 37, "Err.UnsupportedEncoding");
              ERR_UNSUPPORTED_LANGUAGE = new GenMsgEnum("ERR_UNSUPPORTED_LANGUAGE", 38, "Err.UnsupportedLanguage");
              ENUM$VALUES = (new GenMsgEnum[] {
                  OK, CANCEL, APPLY, SAVE, YES, NO, COPYRIGHT, ABORT, ABORTING, CLOSE, 
                  PRINT, SEARCH, BROWSE, INIT, TITLE_ERROR, TITLE_WARNING, TITLE_QUESTION, TITLE_INFORMATION, TITLE_SELECTION, TITLE_FILE_CHECKOUT, 
                  TITLE_FILE_CHECKIN, ERR_FILE_EXISTS, ERR_FILE_NOT_FOUND, ERR_FILE_TOO_BIG, ERR_FILE_INVALID, ERR_FILE_CHECKOUT, ERR_FILE_CHECKIN, ERR_FILE_RESERVATION, ERR_STATE_CHANGE, ERR_STATE_NO_TRANSITIONS, 
                  ERR_LAUNCH, ERR_NO_APP, ERR_NO_FILE, ERR_NO_WORKINGFILE, ERR_RESERVATION, ERR_RESERVATION_UNSET, ERR_NOT_RESERVED, ERR_UNSUPPORTED_ENCODING, ERR_UNSUPPORTED_LANGUAGE
              });
              // Register the constants with the retrotranslator enum runtime
              Class tempClass;
              if((tempClass = enumClass) == null)
                  enumClass = tempClass = (new GenMsgEnum[0]).getClass().getComponentType();
              Enum_.setEnumConstants(tempClass, values());
          }
  }

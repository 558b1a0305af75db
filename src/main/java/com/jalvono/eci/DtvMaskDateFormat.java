package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * DtvMaskDateFormat is a wrapper for Java dateformats. Dates are
 * handled based on masks. Valid masks are variations of DMY, HMS and A.
 * DtvMaskDateFormat hides the underlying date format implementation.
 * Note that we use different date formats on short, medium and long forms.
 * DtvMaskDateFormat is constructed on a date mask and a locale for which it
 * is valid.
 */
public class DtvMaskDateFormat {

  /** Format width index for short dates. */
  public static final int SHORT = 0;
  /** Format width index for medium-size dates. */
  public static final int MEDIUM = 1;
  /** Format width index for long dates. */
  public static final int LONG = 2;
  /** Format width index for times. */
  public static final int TIME = 3;

  // our corresponding date formats
  // [0]: short date
  // [1]: medium date
  // [2]: long date
  // [3]: time 
  private DateFormat[] theFormats;
  private Locale theLocale;
  private String toStringInfo;


  /**
   * Instantiates a DtvMaskDateFormat given a mask format string and
   * a locale.
   * @param maskFormat the dateformat containing the mask characters.
   * Valid mask characters are DMAYSH, the names of which should be pretty obvious.
   * @param locale the locale to use for month and weekday names.
   */
  public DtvMaskDateFormat(String maskFormat, Locale locale ) {
    enter(null, "format=" + maskFormat + ", locale=" + locale);
    theLocale = locale;
    // Indexed by SHORT, MEDIUM, LONG and TIME; all four slots are filled before the constructor
    // returns.
    theFormats = new DateFormat[4]; 

    final StringBuffer sLongFormatBuf  = new StringBuffer(100);
    final StringBuffer sMediumFormatBuf = new StringBuffer(100);
    final StringBuffer sShortFormatBuf  = new StringBuffer(100);
    final StringBuffer sTimeFormatBuf  = new StringBuffer(100);
    boolean bYearSeen = false;
    boolean bHoursSeen = false;

    // Delimiters are returned as tokens, so each mask letter is its own token and any run of other
    // characters arrives as one literal token. Example: D.M.Y H:M:S gives short dd.MM.yy, medium
    // dd.MM.yyyy, long dd.MM.yyyy HH:mm:ss and time HH:mm:ss.
    StringTokenizer st = new StringTokenizer(maskFormat, "DMAYHS", true);
    while ( st.hasMoreTokens() ) {
      String token = st.nextToken();
      switch(token.charAt(0)) {
        case 'D' : sLongFormatBuf.append("dd"); 
          sMediumFormatBuf.append("dd"); 
          sShortFormatBuf.append("dd"); 
          break;
        // 'M' means month before the year and minutes after it
        case 'M' : if (bYearSeen) {
          sLongFormatBuf.append("mm");
          sTimeFormatBuf.append("mm");
        } 
        else {
          sLongFormatBuf.append("MM");
          sMediumFormatBuf.append("MM");
          sShortFormatBuf.append("MM");
        } 
          break;
        case 'Y' : sLongFormatBuf.append("yyyy"); 
          sMediumFormatBuf.append("yyyy"); 
          // Short dates use a two-digit year.
          sShortFormatBuf.append("yy"); 
          bYearSeen = true;
          break;
        // Abbreviated month name, taken from the given locale.
        case 'A' : sLongFormatBuf.append("MMM");
          sMediumFormatBuf.append("MMM"); 
          sShortFormatBuf.append("MMM");
          break;
        // Hours and seconds go only into the long and time patterns.
        case 'H' : sLongFormatBuf.append("HH"); 
          sTimeFormatBuf.append("HH");
          bHoursSeen = true; 
          break;
        case 'S' : sLongFormatBuf.append("ss");
          sTimeFormatBuf.append("ss"); 
          break;
        // Literals are copied unquoted, so any letter other than DMAYHS acts as a SimpleDateFormat
        // pattern letter. Before the year they go to short and medium, and after it only to time
        // once H was seen. A literal between the year and H, like the blank in D.M.Y H:M:S,
        // reaches only the long pattern.
        default: sLongFormatBuf.append(token); 
          if (!bYearSeen) {
            sMediumFormatBuf.append(token); 
            sShortFormatBuf.append(token); 
          } else if (bHoursSeen) {
            sTimeFormatBuf.append(token); 
          }
          break;
      } // switch
    } // while
    
    String[] saFormats = new String[4];
    saFormats[SHORT] = sShortFormatBuf.toString();
    saFormats[MEDIUM] = sMediumFormatBuf.toString();
    saFormats[LONG] = sLongFormatBuf.toString();
    saFormats[TIME] = sTimeFormatBuf.toString();

    // A mask without H or S yields an empty time pattern, which is accepted and formats to an
    // empty string.
    for (int i = 0; i <= TIME; i++) {
      DateFormat f = null;
      try {
        trcMsg("Creating date format for string " + saFormats[i] + "\n");
        f = new SimpleDateFormat(saFormats[i], locale);
        // Formatting the current date checks the new format; a failure here also falls back below.
        trcMsg("Using date format " + f + ": " + f.format(new Date()) + "\n");
      } catch (Throwable t) { 
        errMsg("Unable to create date format: " + t + "\n"); 
        // The fallback uses the default locale and its own short date-time pattern, not the mask.
        f = DateFormat.getInstance();
      }
      // Strict parsing: out-of-range fields such as month 13 fail instead of rolling over.
      f.setLenient(false);
      theFormats[i] = f;
    }
    
    leave(null, "");
  }


  /**
   * Returns the locale of this DtvMaskDateFormat.
   * @return the locale of this DtvMaskDateFormat.
   */
  public Locale getLocale() {
    return theLocale;
  }


  /**
   * Formats a date for the current locale.
   * @param date the date to format.
   * @return the date in a suitable string format.
   */
  public String format(Date date) {
    return format(date, LONG);
  }


  /**
   * Returns the format to be used for a given date type index.
   * @param type the type of the date format
   *  valid values: {@link #SHORT}, {@link #MEDIUM}, {@link #LONG}, {@link #TIME}.
   * @return the date format for the given type
   * @exception IllegalArgumentException if the type is unknown.
   */
  public String getPattern(int type) throws IllegalArgumentException {
    DateFormat fmt = null;
    switch(type) {
      case SHORT: fmt = theFormats[SHORT]; break;
      case MEDIUM: fmt = theFormats[MEDIUM]; break;
      case LONG: fmt = theFormats[LONG]; break;
      case TIME: fmt = theFormats[TIME]; break;
      default: throw new IllegalArgumentException("Unknown format type " + type);
    }
    // use SimpleDateFormat.toPattern() instead of toString(),
    // toPattern() is locale-independant, and it doesn't contain any additional
    // data besides the pattern string
    String result = null;
    if (fmt instanceof SimpleDateFormat) {
      result = ((SimpleDateFormat)fmt).toPattern();
    } else { // this should never happen
      // Reached only if the constructor's fallback format is not a SimpleDateFormat.
      result = fmt.toString();
    }
    return result;
  }


  /**
   * Formats a date for display including the particular label.
   * @param date the date to format.
   * @param iType the type of the date format desired
   *  valid values: {@link #SHORT}, {@link #MEDIUM}, {@link #LONG}, {@link #TIME}.
   * @return the string representation of the date.
   * @exception IllegalArgumentException if the type is unknown.
   */
  public synchronized String format(Date date, int iType) throws IllegalArgumentException {
    // Synchronized because the cached DateFormat instances hold mutable state and are shared.
    return getDateFormatDirect(iType).format(date);
  }


  /**
   * Parses a string which is formatted according to this format and
   * converts it to a date. The format used is chosen by the width of the
   * trimmed string, see {@link #getTypeForWidth(int)}.
   * @return the parsed date or <code>null</code> if an error occurs.
   */
  public synchronized Date parseDate(String sDate) {
    Date date = null;
    if (sDate != null) {
      sDate = sDate.trim();
      // The trimmed length picks the format: 31.12.07 (8) uses SHORT, 31.12.2007 (10) MEDIUM, and
      // 31.12.2007 23:59:59 (19) LONG. TIME is never chosen here, and an empty string maps to
      // SHORT and fails to parse.
      DateFormat f = theFormats[getTypeForWidth(sDate.length())];
      if ( f != null) {
        try {
          // DateFormat.parse may stop before the end of the string, so trailing text after a valid
          // date is ignored.
          date = f.parse(sDate);
          if (Trace.isDebugged(this)) {
            dbgMsg("Converted mask date " + sDate + 
                " to " + f.format(date) + "\n");
          }
        } catch (ParseException e) { 
          // A parse failure is logged and yields null, as does a null input.
          warnMsg("Cannot convert from mask date format '" + f + "': " + sDate
              + ": " + e + "\n");
        }
      }
    }
    return date;
  }
  

  /**
   * Determines the type of the date to parse with getDateFormat, according
   * to the string length of the string representation of a date.
   * @param width the string length of the string in the date cell.
   * @return the date type according to its length
   * valid values: {@link #SHORT}, {@link #MEDIUM}, {@link #LONG}.
   * @see #getDateFormatDirect
   */
  public static int getTypeForWidth(int width) {
    int iType = LONG;
    // Below 10 is SHORT, 10 to 18 is MEDIUM, and 19 and above is LONG; 10 and 19 are the lengths
    // of dd.MM.yyyy and dd.MM.yyyy HH:mm:ss.
    if (width < 10 ) { 
      iType = SHORT;
    } else if (width < 19 ) {
      iType = MEDIUM;
    }
    return iType;
  }
  
  /**
   * Returns the date format for a given type.
   * @param iType the type of the date format desired
   *  valid values: {@link #SHORT}, {@link #MEDIUM}, {@link #LONG}, {@link #TIME}.
   * @return the date format for the given type. This is a copy created with
   * DateFormat.clone(), and you are free to modify it.
   * @exception IllegalArgumentException if the type value is unknown.
   */
  public DateFormat getDateFormat(int iType) throws IllegalArgumentException {
    // need to clone this because it's cached
    return (DateFormat)getDateFormatDirect(iType).clone();
  }

  /**
   * Returns the date format for a given type.
   * @param iType the type of the date format desired
   *  valid values: {@link #SHORT}, {@link #MEDIUM}, {@link #LONG}, {@link #TIME}.
   * @return the date format for the given type. This is a direct reference and
   * you should not modify this format.
   * @exception IllegalArgumentException if the type value is unknown.
   */
  protected DateFormat getDateFormatDirect(int iType) throws IllegalArgumentException {
    // Accepts 0 to 3, TIME included; negative values and 4 or more are rejected.
    if (iType >= SHORT && iType < theFormats.length) {
      return theFormats[iType];
    } else { 
      throw new IllegalArgumentException("Unknown date type " + iType);
    }
  }

  public String toString() {
    synchronized(this) {
      // Built once under the lock. The formats never change after construction, so the cached text
      // stays valid.
      if ( toStringInfo == null ) {
        final StringBuffer buf = new StringBuffer(200);
        buf.append("MaskDateFormat[short=[");
        buf.append(this.getPattern(SHORT));
        buf.append("], medium=[");
        buf.append(this.getPattern(MEDIUM));
        buf.append("], long=[");
        buf.append(getPattern(LONG));
        buf.append("], time=[");
        buf.append(getPattern(TIME));
        buf.append("]]");
        toStringInfo = buf.toString();
      }
    }
    return toStringInfo;
  }
  
  /** 
   * Returns the RCS Id keyword. 
   */
  public String getRCSId() {
    return getClassRCSId();
  }

  /** 
   * Returns the RCS Id keyword.
   */
  public static String getClassRCSId() {
    return  "$Id: DtvMaskDateFormat.java,v 34.5 2007/08/30 08:34:00 rroe Exp $" ;
  }


  //****************************************************************
  //  Test method
  //****************************************************************

  /**
   * Parses the dates given on the command line and prints them in all
   * format types.
   * First parameter is a mask format or a language shortcut
   * ("GER", "ENG" or "FRA"), the following parameters are the dates to parse.
   */
  public static final void main( String args[] ) {

    // Needs the mask or shortcut plus at least one date.
    if (args.length < 2) {
      System.err.println("Usage: MaskDateFormat {mask-format|GER|ENG|FRA} {date}+\n");
      System.exit(1);
    }

    Locale locale = Locale.getDefault();
    String sMaskFormat = null;
    String s = args[0];
    // language shortcut ?
    if (s.equals("GER")) {
      // GER and FRA share the mask and differ only in the locale used for month names.
      sMaskFormat = "D.M.Y H:M:S";
      locale = Locale.GERMAN;
    } else if (s.equals("FRA")) {
      locale = Locale.FRENCH;
      sMaskFormat = "D.M.Y H:M:S";
    } else if (s.equals("ENG")) {
      locale = Locale.ENGLISH;
      sMaskFormat = "M/D/Y H:M:S";
    } else { // real mask format
      sMaskFormat = s;
    }

    System.out.println ("Using mask date format " + sMaskFormat
        + " and locale " + locale);

    DtvMaskDateFormat format = null;
    try {
      format = new DtvMaskDateFormat(sMaskFormat, locale);
        
     for (int i = 1; i < args.length; i++) {

        String sDate = args[i];
        System.out.println ("\nArgument " + sDate + ": ");
        // An unparseable argument prints only its heading; the warning goes to the trace.
        Date date = format.parseDate(sDate);
        if (date != null) {
          System.out.println ("   Parsed: " + date);
          System.out.println ("   SHORT:  " + format.format(date, SHORT));
          System.out.println ("   MEDIUM: " + format.format(date, MEDIUM));
          System.out.println ("   LONG:   " + format.format(date, LONG));
          System.out.println ("   TIME:   " + format.format(date, TIME));
        }
      }

    } catch (Throwable t ) {
      System.err.println("Could not create MaskDateFormat: " + t.getMessage());
      t.printStackTrace();
    }
  }


  //******************************************************************
  //  wrapper methods for logging stuff -- begin
  //******************************************************************

  protected void fatalMsg(String msg) {
    Trace.fatalMsg(this, msg);
  }

  protected void errMsg(String msg) {
    Trace.errMsg(this, msg);
  }

  protected void warnMsg(String msg) {
    Trace.warnMsg(this, msg);
  }

  protected void infoMsg(String msg) {
    Trace.infoMsg(this, msg);
  }

  protected void trcMsg(String msg) {
    Trace.trcMsg(this, msg);
  }

  protected void dbgMsg(String msg) {
    Trace.dbgMsg(this, msg);
  }

  protected void enter(String method, String params) {
    Trace.enter(this, method, params);
  }

  protected void leave(String method, String msg) {
    Trace.leave(this, method, msg);
  }

  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }

  protected boolean isTraced() {
    return Trace.isTraced(this);
  }

  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }

  //******************************************************************
  //  wrapper methods for logging stuff -- end
  //******************************************************************

}

package com.jalvono.eci;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringIteratorImpl;
import com.jalvono.share.util.StringList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * DtvLanguageManager provides functions for interacting with the client
 * for language-dependent values. This includes reading UI messages into memory.
 * Note that this is cached on the current user's language. If we change
 * the current user, we need to reload this also!
 */
public class DtvLanguageManager {

  private String backupLanguage;
  private String userLanguage;
  private String systemLanguage;
  private DtvMaskDateFormat theMaskDateFormat;
  private Locale theUserLocale;
  private Locale theSystemLocale;
  private EciConnection theConnection;

  // maps shortcuts to LanguageDescs
  private Hashtable<String, LanguageDesc> theLngMap = new Hashtable<String, LanguageDesc>();
  //maps language names to LanguageDescs
  private Hashtable<String, LanguageDesc> theLngNameMap = new Hashtable<String, LanguageDesc>();
      
  private static final String A_CTY_EDB_ISO_LOCALE = "T_CTY_DAT.EDB_ISO_LOCALE";
  private static final String A_CTY_EDB_DTV_LNG = "T_CTY_DAT.EDB_DTV_LNG";
  private static final String C_EDB_COUNTRY = "EDB-COUNTRY";

  
  /**
   *  Class describing a language with its name and encoding info.
   */
  public static class LanguageDesc {
    private String theShortcut;
    private String theName;
    private String theEncoding;

    /**
     * Constructor. Shortcut must not be <code>null</code>.
     * Name may be <code>null</code> or empty, in which case the shortcut is
     * used as name.
     */
    LanguageDesc(String aShortcut, String aName, String anEncoding) {
      if (aShortcut == null) {
        throw new IllegalArgumentException("Language shortcut may not be null");
      }
      theShortcut = aShortcut;
      // A null or empty name is replaced by the shortcut, so getName never returns null.
      theName = (aName == null || aName.length() <= 0) ? aShortcut : aName;
      setEncoding(anEncoding);
    }

    /** Returns the language shortcut. */
    public String getShortcut() {
      return theShortcut;
    }
    
    /** Returns the language name. */
    public String getName() {
      return theName;
    }
    
    /** Returns true if this description is encoded. */
    public boolean isEncoded() {
      return theEncoding != null;
    }
    
    /**
     * Returns the encoding on this language, or <code>null</code>
     * if not encoded or unknown.
     */
    public String getEncoding() {
      return theEncoding;
    }
    
    /** Sets the encoding. The value is trimmed; an empty encoding is normalized to null. */
    void setEncoding(String enc) {
      if (enc != null) {
        enc = enc.trim();
        if (enc.length() == 0) {
          enc = null;
        }
      }
      theEncoding = enc;
    }

    /**
     * LanguageDesc is equal when our shortcuts are the same.
     */
    @Override
    public boolean equals(Object o) {
      // Equality and the hash look only at the shortcut. Name and encoding are ignored.
      return (o instanceof LanguageDesc)
        && ((LanguageDesc)o).getShortcut().equals(theShortcut);
    }

    /** Returns hash code on shortcut. */
    @Override
    public int hashCode() {
      return theShortcut.hashCode();
    }
  }
  
  
  /**
   * Constructor.
   * @param con  the EciCon to read from.
   */
  public DtvLanguageManager(EciCon con) {
    // The object passed in must also be an EciConnection, otherwise the cast throws
    // ClassCastException.
    this((EciConnection)con);
  }
  
  /**
   * Constructor.
   * @param con  the EciConnection to read from.
   */
  public DtvLanguageManager(EciConnection con) {
    super();
    // A null method name marks the constructor in the trace.
    enter(null, "");
    setConnection(con);
    leave(null, "");
  }


  /**
   * Initializes this instance. Should be called after constructed.
   */
  public void init() {
    enter("init", "");
      
    //read available languages
    try {
      EciPar par = getConnection().call("eci_dbi_get_lng_lis");
      int num = par.getInt(1);
      for (int i = 0; i < num; i++) {
        // Each language is read as three consecutive values: shortcut, name and encoding.
        String shortcut = par.get(2 + i);
        String name = par.get();
        String enc = par.get();
        LanguageDesc desc = new LanguageDesc(shortcut, name, enc);
        theLngMap.put(desc.getShortcut(), desc);
        // Keyed by the resolved name, which falls back to the shortcut. If two languages share a
        // name, the later one replaces the earlier here, while both stay in theLngMap.
        theLngNameMap.put(desc.getName(), desc);
      }
    }
    catch (CallException exc) {
      // Init carries on after this. Any entries stored before the failure remain, and the maps may
      // be empty.
      errMsg("Unable to read language names");
    }

    // The languages are taken from the connection only here. Reinit keeps whatever values are set
    // by then, so a language chosen through setUserLanguage survives later reinit calls.
    backupLanguage = getConnection().getLanguage();
    userLanguage = getConnection().getUserLanguage();
    systemLanguage = getConnection().getSystemLanguage();

    reinit();

    leave("init", "");
  }

  /**
   * Reinitializes this instance. Should be called when the user language
   * has been changed.
   */
  public synchronized void reinit() {
    enter("reinit", "");
    EciConnection con = getConnection();

    //clear message caches 
    con.clearMessageCache();
    con.clearDefaultsCache();

    // Fallback chain: backup defaults to "ENG", user falls back to backup, and system falls back
    // to user.
    if (backupLanguage == null) {
      backupLanguage = "ENG";
    }
    if (userLanguage == null) {
      userLanguage = backupLanguage;
    }
    if (systemLanguage == null) {
      systemLanguage = userLanguage;
    } else if (systemLanguage.length() > 3) {
      systemLanguage = systemLanguage.substring(0, 3);
    }

    theUserLocale = getLocaleForLanguage(userLanguage);
    // Null here means only that building the Locale threw. A failed lookup already yields a
    // default inside getLocaleForLanguage.
    if (theUserLocale == null) {
      warnMsg("Unable to determine user locale, using English");
      theUserLocale = Locale.ENGLISH;
    }

    theSystemLocale = getLocaleForLanguage(systemLanguage);
    if (theSystemLocale == null) {
      warnMsg("Unable to determine system locale, using English");
      theSystemLocale = Locale.ENGLISH;
    }
    
    //reinitialize mask date format
    String dateFormat = con.getDateFormat();
    if (dateFormat == null) {
      // Pattern used when the connection supplies no date format for the user language.
      dateFormat = "MM/dd/yyyy HH:mm:ss";
      trcMsg("Unable to get date format for language " + userLanguage + ", using " + dateFormat);
    }
    // This must run after the user locale is settled, because the format is built with it.
    theMaskDateFormat = createDateFormat(dateFormat, theUserLocale);

    leave("reinit", "locale=" + theUserLocale + ", dateformat=" + theMaskDateFormat);
  }

  /**
   * Creates a DtvMaskDateFormat for a given format and locale.
   * The default implementation simply
   * instantiates a new {@link DtvMaskDateFormat}.
   */
  protected DtvMaskDateFormat createDateFormat(String format, Locale locale) {
    return new DtvMaskDateFormat(format, locale);
  }


  /**
   * Retrieves the locale for a specific language from the underlying connection.
   * @param language  the language to fetch the locale for.
   * @return the Locale constructed from the language's locale field, a default
   * Locale if the lookup failed, or <code>null</code> if the Locale could not
   * be created.
   */
  protected Locale getLocaleForLanguage(String language) {
    enter("getLocaleForLanguage", "language=" + language);
    Locale result = null;

    //fetch the value if known by connection
    try {
      String[] names = { A_CTY_EDB_DTV_LNG };
      String[] values = { language };
      String[] retNames = { A_CTY_EDB_ISO_LOCALE };
      StringList fieldValues = getConnection().readEntityData(
          C_EDB_COUNTRY, names, values, retNames);
      // Only the first returned field is used, which is the single requested ISO locale column.
      String isoLocale = fieldValues.getString(0);
      trcMsg("ISO locale is " + isoLocale);

      //finally create a Locale from isoLocale
      try {
        // The whole string becomes the language part of the Locale. A null value throws, which is
        // caught below and leaves result null.
        result = new Locale(isoLocale);
      } catch (Throwable t) {
        errMsg("Unable to create Locale for ISO locale "
               + isoLocale + ": " + t);
        Trace.printStackTrace(this, t);
      }
    } catch (CallException e) {
      //something went wrong
      if ("GER".equals(language)) {
        result = Locale.GERMAN;
      } else if ("FRA".equals(language)) {
        result = Locale.FRENCH;
      } else {
        result = Locale.ENGLISH;
      }
    }

    leave("getLocaleForLanguage", "locale=" + result);
    return result;
  }
  
  //------------------------------------------------------------------
  // Language information
  //------------------------------------------------------------------
  
  /**
   * Returns the backup language.
   * @return the backup language.
   */
  public String getBackupLanguage() {
    return backupLanguage;
  }

  /**
   * Sets the current user language to a specific language and reinitializes.
   * @param lng the new user language.
   */
  public void setUserLanguage(String lng) {
    enter("setUserLanguage", "lng=" + lng);
    // Changing the user language clears the caches and recomputes the user locale, the system
    // locale and the date format.
    userLanguage = lng;
    reinit();
    leave("setUserLanguage", "");
  }

  /**
   * Returns the current user language.
   * If {@link #reinit()} has not yet been called, this method may return
   * <code>null</code>.
   * @return the current user language.
   */
  public String getUserLanguage() {
    return userLanguage;
  }

  /**
   * Sets the current system language to a specific language.
   * @param lng the new system language.
   */
  public void setSystemLanguage(String lng) {
    enter("setSystemLanguage", "lng=" + lng);
    // Unlike setUserLanguage, this does not call reinit. The system locale stays as it was, and no
    // three-character truncation happens until the next reinit.
    systemLanguage = lng;
    leave("setSystemLanguage", "");
  }

  /**
   * Returns the current system language.
   * If {@link #reinit()} has not yet been called, this method may return
   * <code>null</code>.
   * @return the current system language.
   */
  public String getSystemLanguage() {
    return systemLanguage;
  }

  /**
   * Returns the user locale determined by the last call to {@link #reinit()}.
   * @return the user locale.
   */
  public Locale getUserLocale() {
    return theUserLocale;
  }

  /**
   * Returns the system locale determined by the last call to {@link #reinit()}.
   * @return the system locale.
   */
  public Locale getSystemLocale() {
    return theSystemLocale;
  }

  /**
   * Returns the DtvMaskDateFormat for the current user language {@link #getUserLanguage()}
   * and the current locale {@link #getUserLocale()}.
   * @return the DtvMaskDateFormat.
   */
  public DtvMaskDateFormat getDtvMaskDateFormat() {
    return theMaskDateFormat;
  }

  /**
   * Returns the languages known in this manager as an Enumeration of the
   * language shortcuts.
   * @return an Enumeration of Strings with all language shortcuts
   * @see #getLanguageName(String)
   */
  public Enumeration<String> languages() {
    // Lists shortcuts only. Names are looked up through getLanguageName.
    return theLngMap.keys();
  }
  
  /**
   * Returns the language shortcuts of languages known in this manager.
   * @return a StringIterator with all language shortcuts.
   * @see #getLanguageName(String)
   */
  public StringIterator languageShortcuts() {
    return new StringIteratorImpl(theLngMap.keySet().iterator());
  }

  /** 
   * Get the name for a given language shortcut. 
   * @return The language name or <code>null</code> if not found.
   */
  public String getLanguageName(String lngShortcut) {
    String name = null;
    LanguageDesc desc = theLngMap.get(lngShortcut);
    if (desc != null) {
      name = desc.getName();
    }
    return name;
  }
  
  /** 
   * Get the shortcut for a given  language name. 
   * @return The language shortcut or <code>null</code> if not found.
   */
  public String getLanguageShortcut(String lngName) {
    String result = null;
    // This checks the name map first to avoid the scan for unknown names. The scan returns the
    // first shortcut whose name matches. With duplicate names, which shortcut is returned depends
    // on Hashtable iteration order.
    if (theLngNameMap.containsKey(lngName)) {
      for (String key : theLngMap.keySet()) {
        if (theLngMap.get(key).getName().equals(lngName)) {
          result = key;
          break;
        }
      }
    }
    return result;
  }

  /** Returns the LanguageDesc for a given shortcut. */
  public LanguageDesc getLanguageDesc(String lngShortcut) {
    // Returns null for an unknown shortcut.
    return theLngMap.get(lngShortcut);
  }

  //------------------------------------------------------------------
  // Internal methods
  //------------------------------------------------------------------
  
  /**
   * Sets the EciConnection
   */
  private void setConnection(EciConnection connection) {
    theConnection = connection;
  }

  /**
   * Returns the EciConnection
   */
  private EciConnection getConnection() {
    return theConnection;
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
    return  "$Id: DtvLanguageManager.java,v 34.4 2007/08/03 14:24:30 jdoe Exp $" ;
  }

  // Wrapper functions for logging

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
  
}

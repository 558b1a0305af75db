/*
 * Enumerates the server property keys. Each constant carries the key string used in requests, a
 * display description and an ignore-case flag. fromString maps a key string back to its constant,
 * and getValue and getString both return the key.
 */
package com.jalvono.eci.daemon;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public enum AxalantPropTypeEnum implements StringEnum, Serializable {

  APPLICATION("EDB_ENV", "Application", false),
  USERNAME("USERNAME", "Username", false),
  PASSWORD("PASSWORD", "Password", false),
  SCOPE("SCOPE", "Scope"),
  TIMEOUT("TIMEOUT", "Timeout"),
  VIEW("VIEW", "View"),
  PRODDATE("PRODDATE", "ProdDate"),
  LANGUAGE("LANGUAGE", "Language", false),
  ACCOUNT("ACCOUNT", "Account", false),
  STARTED_FROM("STARTED_FROM", "Started from", false),
  PID("PID", "PID", false),
  START_DATE("START_DATE", "Runs since", false),
  ACCESS_DATE("ACCESS_DATE", "Last access", false),
  SEC_SINCE_CALL("SEC_SINCE_CALL", "Seconds since last call", false),
  SESSION_ID("SESSION_ID", "Session ID", false);
  
  /**
   * Values of the SCOPE property; AssignNewServerHandler treats PRIVATE as a demand for a new
   * server.
   */
  public static final String SCOPE_PRIVATE = "PRIVATE";
  public static final String SCOPE_PUBLIC = "PUBLIC";
  
  private boolean theIgnCaseFlag;
  private String theName;
  private String theValue;
  private static final long serialVersionUID = 20070303L;

  /**
   * Shorthand that sets the ignore-case flag to false; with the explicit arguments given above,
   * every constant ends up with the flag false.
   */
  private AxalantPropTypeEnum(String sValue, String sName)
  {
      this(sValue, sName, false);
  }
 
  private AxalantPropTypeEnum(String sValue, String sName, boolean bIgnCase)
  {
      theIgnCaseFlag = bIgnCase;
      theValue = sValue;
      theName = sName;
  }

  /**
   * Iterates over values(), which lists the constants in declaration order.
   */
  public static Iterator<AxalantPropTypeEnum> enumerator()
  {
      return EnumHelper.iterator(values());
  }

  public boolean ignoreCase()
  {
      return theIgnCaseFlag;
  }

  public String getDescription()
  {
      return theName;
  }

  public Object getValue()
  {
      return theValue;
  }

  public String getString()
  {
      return theValue;
  }

  public static int getCount()
  {
      return values().length;
  }

  /**
   * Performs a linear, case-sensitive match on the key, not the description. fromString("EDB_ENV")
   * gives APPLICATION, while fromString("Application") throws NoSuchElementException. A null
   * argument also throws, since no key equals null.
   */
  public static AxalantPropTypeEnum fromString(String value)
          throws NoSuchElementException{
      AxalantPropTypeEnum en[] = values();
      for(int i = 0; i < en.length; i++)
          if(en[i].getString().equals(value))
              return en[i];
 
      throw new NoSuchElementException((new StringBuffer()).append("No enum for value ").append(value).toString());
  }
  
  public String getRCSId()
  {
      return getClassRCSId();
  }

  public static String getClassRCSId()
  {
      return "$Id: AxalantPropTypeEnum.java,v 34.3 2007/03/05 16:25:13 devuser Exp $";
  }
}

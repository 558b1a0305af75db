package com.jalvono.eci.daemon;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import net.sf.retrotranslator.runtime.java.lang.Enum_;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class AxalantPropTypeEnum extends Enum_<AxalantPropTypeEnum> implements StringEnum, Serializable {

  public static final AxalantPropTypeEnum APPLICATION = new AxalantPropTypeEnum("APPLICATION", 0, "EDB_ENV", "Application", false);
  public static final AxalantPropTypeEnum USERNAME = new AxalantPropTypeEnum("USERNAME", 1, "USERNAME", "Username", false);
  public static final AxalantPropTypeEnum PASSWORD = new AxalantPropTypeEnum("PASSWORD", 2, "PASSWORD", "Password", false);
  public static final AxalantPropTypeEnum SCOPE = new AxalantPropTypeEnum("SCOPE", 3, "SCOPE", "Scope");
  public static final AxalantPropTypeEnum TIMEOUT = new AxalantPropTypeEnum("TIMEOUT", 4, "TIMEOUT", "Timeout");
  public static final AxalantPropTypeEnum VIEW = new AxalantPropTypeEnum("VIEW", 5, "VIEW", "View");
  public static final AxalantPropTypeEnum PRODDATE = new AxalantPropTypeEnum("PRODDATE", 6, "PRODDATE", "ProdDate");
  public static final AxalantPropTypeEnum LANGUAGE = new AxalantPropTypeEnum("LANGUAGE", 7, "LANGUAGE", "Language", false);
  public static final AxalantPropTypeEnum ACCOUNT = new AxalantPropTypeEnum("ACCOUNT", 8, "ACCOUNT", "Account", false);
  public static final AxalantPropTypeEnum STARTED_FROM = new AxalantPropTypeEnum("STARTED_FROM", 9, "STARTED_FROM", "Started from", false);
  public static final AxalantPropTypeEnum PID = new AxalantPropTypeEnum("PID", 10, "PID", "PID", false);
  public static final AxalantPropTypeEnum START_DATE = new AxalantPropTypeEnum("START_DATE", 11, "START_DATE", "Runs since", false);
  public static final AxalantPropTypeEnum ACCESS_DATE = new AxalantPropTypeEnum("ACCESS_DATE", 12, "ACCESS_DATE", "Last access", false);
  public static final AxalantPropTypeEnum SEC_SINCE_CALL = new AxalantPropTypeEnum("SEC_SINCE_CALL", 13, "SEC_SINCE_CALL", "Seconds since last call", false);
  public static final AxalantPropTypeEnum SESSION_ID = new AxalantPropTypeEnum("SESSION_ID", 14, "SESSION_ID", "Session ID", false);
  
  public static final String SCOPE_PRIVATE = "PRIVATE";
  public static final String SCOPE_PUBLIC = "PUBLIC";
  
  private boolean theIgnCaseFlag;
  private String theName;
  private String theValue;
  private static final long serialVersionUID = 20070303L;

  static
  {
      Enum_.setEnumConstants(AxalantPropTypeEnum.class, values());
  }
  
  private static AxalantPropTypeEnum[] allValues()
  {
      return (new AxalantPropTypeEnum[] { APPLICATION, USERNAME, PASSWORD, SCOPE, TIMEOUT, VIEW, PRODDATE, LANGUAGE, ACCOUNT, STARTED_FROM, PID, START_DATE, ACCESS_DATE, SEC_SINCE_CALL, SESSION_ID });
  }

  public static final AxalantPropTypeEnum[] values()
  {
      return allValues();
  }

  public static AxalantPropTypeEnum valueOf(String name)
  {
      return (AxalantPropTypeEnum) Enum_.valueOf(AxalantPropTypeEnum.class, name);
  }

  private AxalantPropTypeEnum(String name, int ordinal, String sValue, String sName)
  {
      this(name, ordinal, sValue, sName, false);
  }
 
  private AxalantPropTypeEnum(String name, int ordinal, String sValue, String sName, boolean bIgnCase)
  {
      super(name, ordinal);
      theIgnCaseFlag = bIgnCase;
      theValue = sValue;
      theName = sName;
  }

  public static Iterator<AxalantPropTypeEnum> enumerator()
  {
      return EnumHelper.iterator(allValues());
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
      return allValues().length;
  }

  public static AxalantPropTypeEnum fromString(String value)
          throws NoSuchElementException{
      AxalantPropTypeEnum en[] = allValues();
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

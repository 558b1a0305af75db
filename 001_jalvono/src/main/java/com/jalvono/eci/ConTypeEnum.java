package com.jalvono.eci;

import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Integer;

/**
 * Enumeration of the possible connection types.
 * A single instance of this enum represents
 * one connection type.
 */
public final
class ConTypeEnum
extends Enum_<ConTypeEnum>
implements IntEnum
{

/** Socket connection between client and Agile server */
 public static final ConTypeEnum TCPIP = new ConTypeEnum(
     "TCPIP",               //name
     0,                     //ordinal
     1,                     //value
     "TCP/IP");             //description

/**DDE connection between client and Agile server  */
 public static final ConTypeEnum DDE = new ConTypeEnum(
     "DDE",                 //name
     1,                     //ordinal
     57,                    //value
     "PiSA DDE");           //description

/** RDE connection between client and Agile server */
 public static final ConTypeEnum RDE = new ConTypeEnum(
     "RDE",                 //name
     2,                     //ordinal
     61,                    //value
     "PiSA RDE");           //description

/** web service connection between stated client and server */
 public static final ConTypeEnum WEBSVC = new ConTypeEnum(
     "WEBSVC",              //name
     3,                     //ordinal
     73,                    //value
     "PLM API Web Service");//description

/** internal use: PAC connection between stated client and server */
 public static final ConTypeEnum PAC = new ConTypeEnum(
     "PAC",                 //name
     4,                     //ordinal
     79,                    //value
     "PLM API Connector Connection");//description

/** internal use: PSC connection between stated client and server */
 public static final ConTypeEnum PSC = new ConTypeEnum(
     "PSC",                 //name
     5,                     //ordinal
     83,                    //value
     "PLM Session Connector Connection");//description


  /**
   * Theie int value.
   * @serial
   */
  private int theValue;

  /**
   * the description.
   * @serial
   */
  private String theDescription;

  /**
   * the value for {@link #toString()}.
   * Calculated once in the constructor.
   */
  private String theToStringCache;


  /**
   * Serial version UID of this class for serialization.
   */
  private static final long serialVersionUID = 20040309L;


  /**
   * All enum constants in ordinal order.
   */
  private static final ConTypeEnum[] ALL_VALUES = {TCPIP, DDE, RDE, WEBSVC, PAC, PSC};


  /**
   * Cached class object of this enum.
   */
  static Class eciClass;

  static {
    eciClass = eciClass != null ? eciClass : new ConTypeEnum[0].getClass().getComponentType();
    Enum_.setEnumConstants(eciClass, ConTypeEnum.values());
  }


  /**
   * Returns all constants of this enum.
   *
   * @return    a copy of the array of all constants, in ordinal order.
   */
  public static final
  ConTypeEnum[]
  values()
  {
    return (ConTypeEnum[]) ALL_VALUES.clone();
  }


  /**
   * Returns the enum constant with the given name.
   *
   * @param     name  the name of the constant.
   *
   * @return    the constant with the given name.
   */
  public static
  ConTypeEnum
  valueOf(String name)
  {
    eciClass = eciClass != null ? eciClass : new ConTypeEnum[0].getClass().getComponentType();
    return (ConTypeEnum) Enum_.valueOf(eciClass, name);
  }


  /**
   * Constructor for this class,
   * private to prevent instances of this class to be created otherwise.
   *
   * @param     name  name of the enum constant.
   * @param     ordinal  ordinal of the enum constant.
   * @param     aValue value for this Enum, 
   *            used internally for comparison and storage.
   * @param     aDescription  description for the enum.
   */
  private
  ConTypeEnum(String name, int ordinal, int aValue, String aDescription)
  {
    super(name, ordinal);
    theValue        = aValue;
    theDescription  = aDescription;
    theToStringCache = 
        super.toString() + "[value=" + theValue
        + ", description=" + theDescription + "]";
  }


  /**
   * Returns the internal value of the enum.
   *
   * @return    Value of this element.
   */
  public
  Object
  getValue()
  {
    return _Integer.valueOf(theValue);
  }


  /**
   * @return Returns the internal value. 
   */

  public
  int
  getInt()
  {
    return theValue;
  }



  /** Returns the description for this enum.
   * 
   * @return the description
   */
  public
  String
  getDescription()
  {
    return theDescription;
  }

  /**
   * Overrides method from Object to provide a comprehensible object dump (debug output).
   *
   * @return    The string representation of the object.
   */
public
String
toString()
{
  return theToStringCache;
}

  /*
   ********************************************************************
   * static utility-methods
   ********************************************************************
   */

  /**
   * Returns the object for the given value.
   *
   * @param    iValue  the value to get the default object for.
   *
   * @return   the {@link ConTypeEnum} with the given value;
   *           never null.
   *
   * @exception java.util.NoSuchElementException
   *   if value is not found.
   */
  public static
  ConTypeEnum
  fromInt(int iValue) throws NoSuchElementException
  {
    ConTypeEnum result=null;

    for (ConTypeEnum e : ConTypeEnum.values())
    {
      if (e.getInt() == iValue)
      {
        result = e;
        break;
      }
    }

    if(result == null)
    {
      throw new NoSuchElementException("No ConTypeEnum for value " + iValue);
    }

    return result;

  } /* fromInt */



  /**
   * Returns the {@link ConTypeEnum} with the given name.
   *
   * @param    aName  the name to get the object for.
   *
   * @return   the {@link ConTypeEnum} with the given name;
   *           never null.
   *
   * @exception java.util.NoSuchElementException
   *             if name was not found.
   */
  public static
  ConTypeEnum
  fromName(String aName) throws NoSuchElementException
  {
    ConTypeEnum result=null;

    try
    {
      eciClass = eciClass != null ? eciClass : new ConTypeEnum[0].getClass().getComponentType();
      result = (ConTypeEnum) Enum_.valueOf(eciClass, aName);
    }
    catch (IllegalArgumentException iae)
    {
      throw new NoSuchElementException("No ConTypeEnum with name " + aName);
    }

    return result;

  } /* fromName */



/**
 * Get the number of ConTypeEnum values.
 *
 * @return  Number of values.
 */
public static
int
getCount()
{
  return values().length;
} /* getCount */


}

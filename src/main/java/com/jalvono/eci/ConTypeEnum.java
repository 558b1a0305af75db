package com.jalvono.eci;

import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

/**
 * Enumeration of the possible connection types.
 * A single instance of this enum represents
 * one connection type.
 */
public
enum ConTypeEnum
implements IntEnum
{

/** Socket connection between client and Agile server */
  TCPIP(
     1,                     //value
     "TCP/IP"),             //description

/**DDE connection between client and Agile server  */
  DDE(
     57,                    //value
     "PiSA DDE"),           //description

/** RDE connection between client and Agile server */
  RDE(
     61,                    //value
     "PiSA RDE"),           //description

/** web service connection between stated client and server */
  WEBSVC(
     73,                    //value
     "PLM API Web Service"),//description

/** internal use: PAC connection between stated client and server */
  PAC(
     79,                    //value
     "PLM API Connector Connection"),//description

/** internal use: PSC connection between stated client and server */
  PSC(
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
   * Constructor for this class,
   * private to prevent instances of this class to be created otherwise.
   *
   * @param     aValue value for this Enum, 
   *            used internally for comparison and storage.
   * @param     aDescription  description for the enum.
   */
  private
  ConTypeEnum(int aValue, String aDescription)
  {
    theValue        = aValue;
    theDescription  = aDescription;
    // At this point super.toString() yields the constant name, so TCPIP caches TCPIP[value=1,
    // description=TCP/IP]. It is built once here because the fields never change after
    // construction.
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
    // Boxed form of the value; getInt() returns the same number without boxing.
    return Integer.valueOf(theValue);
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

    // Linear scan over all constants. The values are distinct, so at most one matches; values()
    // builds a fresh array on every call.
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
      // An unknown number, e.g. 2, fails here instead of returning null.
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
      // Matches the constant name exactly and case-sensitively: TCPIP resolves, but tcpip and the
      // description TCP/IP do not. A null name makes valueOf throw NullPointerException, which is
      // not converted.
      result = valueOf(aName);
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
  // Six with the constants declared above.
  return values().length;
} /* getCount */


}

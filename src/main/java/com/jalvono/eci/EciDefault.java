package com.jalvono.eci;

/**
* ECI class to describe a default.
* Supports additional infos like the type of the
* default.
*/
public class EciDefault {
  /**
   * All fields are set once in the constructor and have no setters; null name or value are stored
   * as given and printed as "null" by toString.
   */
  private String theName;
  private String theValue;
  private char  theType;

  /**
  * Constructs an ECI default using a name, value and type.
  * @param aName The name of the default
  * @param aValue The value of the default
  * @param aType The type of the default
  */
  public EciDefault(String aName, String aValue, char aType) {
    theName = aName;
    theValue = aValue;
    theType = aType;
  }

  /**
  * Queries the name of the default.
  * @return The (ECI) name of the default
  */
  public String getName() {
    return theName;
  }

  /**
  * Queries the type of the default.
  * @return The type of the default
  */
  public char getType() {
    return theType;
  }

  /**
  * Queries the value of the default.
  * @return The value of the default
  */
  public String getValue() {
    return theValue;
  }

  /**
  * Generates a String representation of the ECI default.
  * @return The corresponding String
  */
  public String toString() {
    return "Default[name="+ theName +",value="+ theValue
    +",type="+ theType +"]";
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: EciDefault.java,v 34.6 2007/03/27 17:09:17 user2 Exp $";
  }
}

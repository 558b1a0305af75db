package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

/**
 * Version views with the int codes 1 to 3; getInt and getValue both give the code.
 */
public enum VersionViewEnum implements IntEnum {

   PRODUCTION(1, "production"),
   DEVELOPMENT(2, "development"),
   GLOBAL(3, "GLOBAL");

   /**
    * Boxed once in the constructor, so getValue always returns the same Integer object for a
    * constant.
    */
   private final Integer   value;
   private final String    name;

   private VersionViewEnum( int aValue, String aName) {
      value = Integer.valueOf(aValue);
      name = aName;
   }

   public int getInt() { return this.value; }
   public String getDescription() { return name; }
   public Object getValue() { return value; }

   /**
    * Finds the enum element that has the given int value.
    *
    * @param aValue the int value to find
    * @return the enum element for the int value
    * @throws NoSuchElementException if not found
    */
   public static VersionViewEnum fromInt(int aValue) throws NoSuchElementException {
      // Throws for any code other than 1, 2 or 3, e.g. 0; use findInt to get null instead.
      return EnumHelper.fromValue(values(), Integer.valueOf(aValue));
   }

   /**
    * Finds the typesafe enum element that has the given int input.
    *
    * @param aValue the int value to find
    * @return the enum element for the value or null if no such element
    */
   public static VersionViewEnum findInt(int aValue) {
      return EnumHelper.findValue(values(), Integer.valueOf(aValue));
   }

   /**
    * Returns the RCS Id of the class and allows traceability.
    */
   public String getRCSId() { return getClassRCSId(); }

   /**
    * RCS keyword string, returned unchanged.
    */
   public static String getClassRCSId() { return "$Id: VersionViewEnum.java,v 34.6 2007/03/30 11:44:12 devuser Exp $"; }

}

package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

/**
 * View types keyed by a short string code; getString and getValue give the code, getDescription
 * the label.
 */
public enum ViewTypeEnum implements StringEnum {

   STRUCTURE("STR", "Structure view"),
   ATTRIBUTE("ATT", "Attribute view"),
   VERSION("VER", "Version view"),
   EXTERNAL("AIR", "External/internal view"),
   PACKET("MUL", "Element packet view"),
   /**
    * The two constraint codes are single characters, unlike the three-letter codes above.
    */
   CONSTRAINT1(">", "Constraint-1"),
   CONSTRAINT2("<", "Constraint-2"),
   EMPTY("", "empty");

   private final String    value;
   private final String    name;

   private ViewTypeEnum( String aValue, String aName) {
      value = aValue;
      name = aName;
   }

   public String getString() { return value; }
   public String getDescription() { return name; }
   public Object getValue() { return value; }

   /**
    * Finds the typesafe enum element that has the given String value.
    *
    * @param value the string value
    * @return the enum element for the value
    * @throws NoSuchElementException if not found
    */
   public static ViewTypeEnum fromValue(String value) throws NoSuchElementException {
      // An unknown code throws NoSuchElementException; findValue returns null instead.
      return EnumHelper.fromValue(values(), value);
   }

   /**
    * Finds the typesafe enum element that has the given String value.
    *
    * @param value the string value
    * @return the enum element for the value or null if not found
    */
   public static ViewTypeEnum findValue(String value) {
      // Same lookup as fromValue, but gives null for an unknown code.
      return EnumHelper.findValue(values(), value);
   }

   /**
    * Returns the number of elements in this enumeration. Useful when
    * iterating through all elements of the enum.
    *
    * @return the number of elements in the enum
    */
   public static int getCount() { return ViewTypeEnum.values().length; }

}

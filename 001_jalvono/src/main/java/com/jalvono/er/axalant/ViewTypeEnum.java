package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

public final class ViewTypeEnum
    extends net.sf.retrotranslator.runtime.java.lang.Enum_<ViewTypeEnum>
    implements StringEnum {

   public final static ViewTypeEnum STRUCTURE = new ViewTypeEnum("STRUCTURE", 0, "STR", "Structure view");
   public final static ViewTypeEnum ATTRIBUTE = new ViewTypeEnum("ATTRIBUTE", 1, "ATT", "Attribute view");
   public final static ViewTypeEnum VERSION = new ViewTypeEnum("VERSION", 2, "VER", "Version view");
   public final static ViewTypeEnum EXTERNAL = new ViewTypeEnum("EXTERNAL", 3, "AIR", "External/internal view");
   public final static ViewTypeEnum PACKET = new ViewTypeEnum("PACKET", 4, "MUL", "Element packet view");
   public final static ViewTypeEnum CONSTRAINT1 = new ViewTypeEnum("CONSTRAINT1", 5, ">", "Constraint-1");
   public final static ViewTypeEnum CONSTRAINT2 = new ViewTypeEnum("CONSTRAINT2", 6, "<", "Constraint-2");
   public final static ViewTypeEnum EMPTY = new ViewTypeEnum("EMPTY", 7, "", "empty");

   private final String    value;
   private final String    name;

   private ViewTypeEnum( String enumName, int enumOrdinal, String aValue, String aName) {
      super( enumName, enumOrdinal);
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
      return EnumHelper.fromValue(values(), value);
   }

   /**
    * Finds the typesafe enum element that has the given String value.
    *
    * @param value the string value
    * @return the enum element for the value or null if not found
    */
   public static ViewTypeEnum findValue(String value) {
      return EnumHelper.findValue(values(), value);
   }

   /**
    * Returns the number of elements in this enumeration. Useful when
    * iterating through all elements of the enum.
    *
    * @return the number of elements in the enum
    */
   public static int getCount() { return ViewTypeEnum.values().length; }

   private final static ViewTypeEnum[] values = {
   STRUCTURE,
   ATTRIBUTE,
   VERSION,
   EXTERNAL,
   PACKET,
   CONSTRAINT1,
   CONSTRAINT2,
   EMPTY,
   };
   static Class class$com$agile$er$axalant$ViewTypeEnum;
   static {
      Class class_ = class$com$agile$er$axalant$ViewTypeEnum;
      if (class_ == null) {
         ViewTypeEnum[] array = values;
         class$com$agile$er$axalant$ViewTypeEnum = class_ = array.getClass().getComponentType();
      }
      net.sf.retrotranslator.runtime.java.lang.Enum_.setEnumConstants(
          class_, values());
   }

   public static final ViewTypeEnum[] values() {
      return values.clone();
   }
   public static ViewTypeEnum valueOf(String value) {
      Class class_ = class$com$agile$er$axalant$ViewTypeEnum;
      if (class_ == null) {
         class$com$agile$er$axalant$ViewTypeEnum = class_ = new ViewTypeEnum[0].getClass().getComponentType();
      }
      return (ViewTypeEnum) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(class_, value);
   }
}

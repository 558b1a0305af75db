package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

import net.sf.retrotranslator.runtime.java.lang._Integer;

public final class VersionViewEnum
    extends net.sf.retrotranslator.runtime.java.lang.Enum_<VersionViewEnum>
    implements IntEnum {

   public final static VersionViewEnum PRODUCTION = new VersionViewEnum("PRODUCTION", 0, 1, "production");
   public final static VersionViewEnum DEVELOPMENT = new VersionViewEnum("DEVELOPMENT", 1, 2, "development");
   public final static VersionViewEnum GLOBAL = new VersionViewEnum("GLOBAL", 2, 3, "GLOBAL");

   private final Integer   value;
   private final String    name;

   private VersionViewEnum( String enumName, int enumOrdinal, int aValue, String aName) {
      super( enumName, enumOrdinal);
      value = _Integer.valueOf(aValue);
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
      return EnumHelper.fromValue(values(), _Integer.valueOf(aValue));
   }

   /**
    * Finds the typesafe enum element that has the given int input.
    *
    * @param aValue the int value to find
    * @return the enum element for the value or null if no such element
    */
   public static VersionViewEnum findInt(int aValue) {
      return EnumHelper.findValue(values(), _Integer.valueOf(aValue));
   }

   /**
    * Returns the RCS Id of the class and allows traceability.
    */
   public String getRCSId() { return getClassRCSId(); }

   public static String getClassRCSId() { return "$Id: VersionViewEnum.java,v 34.6 2007/03/30 11:44:12 devuser Exp $"; }

   private final static VersionViewEnum[] values = {
   PRODUCTION,
   DEVELOPMENT,
   GLOBAL,
   };
   static Class class$com$agile$er$axalant$VersionViewEnum;
   static {
      Class class_ = class$com$agile$er$axalant$VersionViewEnum;
      if (class_ == null) {
         VersionViewEnum[] array = values;
         class$com$agile$er$axalant$VersionViewEnum = class_ = array.getClass().getComponentType();
      }
      net.sf.retrotranslator.runtime.java.lang.Enum_.setEnumConstants(
          class_, values());
   }

   public static final VersionViewEnum[] values() {
      return values.clone();
   }
   public static VersionViewEnum valueOf(String value) {
      Class class_ = class$com$agile$er$axalant$VersionViewEnum;
      if (class_ == null) {
         class$com$agile$er$axalant$VersionViewEnum = class_ = new VersionViewEnum[0].getClass().getComponentType();
      }
      return (VersionViewEnum) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(class_, value);
   }
}

package com.jalvono.eci;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Integer;

public final class ServerVersionEnum extends Enum_<ServerVersionEnum> implements IntEnum {
   public static final ServerVersionEnum UNKNOWN = new ServerVersionEnum("UNKNOWN", 0, 0, "unknown");
   public static final ServerVersionEnum EDB23 = new ServerVersionEnum("EDB23", 1, 230, "edb23");
   public static final ServerVersionEnum EDB234 = new ServerVersionEnum("EDB234", 2, 234, "edb23plus");
   public static final ServerVersionEnum EDB235 = new ServerVersionEnum("EDB235", 3, 235, "edb235");
   public static final ServerVersionEnum AXALANT2000 = new ServerVersionEnum("AXALANT2000", 4, 300, "axalant2000");
   public static final ServerVersionEnum PLM50 = new ServerVersionEnum("PLM50", 5, 500, "e5.0");
   public static final ServerVersionEnum PLM60 = new ServerVersionEnum("PLM60", 6, 600, "e6.0");
   public static final ServerVersionEnum PLM602 = new ServerVersionEnum("PLM602", 7, 602, "e6.0.2");
   public static final ServerVersionEnum PLM604 = new ServerVersionEnum("PLM604", 8, 604, "e6.0.4");
   public static final ServerVersionEnum PLM61 = new ServerVersionEnum("PLM61", 9, 610, "e6.1");
   private int theValue;
   private String theDescription;
   private static final long serialVersionUID = 20070710L;
   private static final ServerVersionEnum[] VALUES = {UNKNOWN, EDB23, EDB234, EDB235, AXALANT2000,
         PLM50, PLM60, PLM602, PLM604, PLM61};

   static {
      // Register the constants with the retrotranslator enum runtime
      Enum_.setEnumConstants(ServerVersionEnum.class, values());
   }

   public static final ServerVersionEnum[] values() {
      return VALUES.clone();
   }

   public static ServerVersionEnum valueOf(String name) {
      return (ServerVersionEnum)Enum_.valueOf(ServerVersionEnum.class, name);
   }

   private ServerVersionEnum(String name, int ordinal, int lVersion, String sDescription) {
      super(name, ordinal);
      this.theValue = lVersion;
      this.theDescription = sDescription;
   }

   public Object getValue() {
      return _Integer.valueOf(this.theValue);
   }

   public int getInt() {
      return this.theValue;
   }

   public String getDescription() {
      return this.theDescription;
   }

   public static ServerVersionEnum fromValue(int lValue) throws NoSuchElementException {
      return EnumHelper.fromValue(values(), _Integer.valueOf(lValue));
   }

   public static ServerVersionEnum fromName(String sName) {
      ServerVersionEnum en = UNKNOWN;

      for(ServerVersionEnum sel : values()) {
         if(sName.equals(sel.getDescription())) {
            en = sel;
            break;
         }
      }

      return en;
   }

   public static ServerVersionEnum findValue(int lValue) {
      return EnumHelper.findValue(values(), _Integer.valueOf(lValue));
   }

   public static int getCount() {
      return values().length;
   }
}

/*
 * Lists known server versions, each with an integer code and a description string, and finds them
 * by either one. fromValue and findValue leave the search by code to EnumHelper, while fromName
 * scans the descriptions itself and falls back to UNKNOWN.
 */
package com.jalvono.eci;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

public enum ServerVersionEnum implements IntEnum {
   UNKNOWN(0, "unknown"),
   EDB23(230, "edb23"),
   EDB234(234, "edb23plus"),
   EDB235(235, "edb235"),
   AXALANT2000(300, "axalant2000"),
   PLM50(500, "e5.0"),
   PLM60(600, "e6.0"),
   PLM602(602, "e6.0.2"),
   PLM604(604, "e6.0.4"),
   PLM61(610, "e6.1");
   private int theValue;
   private String theDescription;
   private static final long serialVersionUID = 20070710L;
   private ServerVersionEnum(int lVersion, String sDescription) {
      this.theValue = lVersion;
      this.theDescription = sDescription;
   }

   public Object getValue() {
      // Boxes the code for the generic IntEnum interface; getInt returns the same number unboxed.
      return Integer.valueOf(this.theValue);
   }

   public int getInt() {
      return this.theValue;
   }

   public String getDescription() {
      return this.theDescription;
   }

   public static ServerVersionEnum fromValue(int lValue) throws NoSuchElementException {
      return EnumHelper.fromValue(values(), Integer.valueOf(lValue));
   }

   /**
    * Matching is exact and case-sensitive: "e6.1" returns PLM61, while "E6.1" finds nothing and
    * returns UNKNOWN; a null name throws NullPointerException.
    */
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
      return EnumHelper.findValue(values(), Integer.valueOf(lValue));
   }

   public static int getCount() {
      // Counts every constant, UNKNOWN included, so it is 10 here.
      return values().length;
   }
}

/*
 * Names the three mask modes by three-letter codes and descriptions, with code-to-constant lookup
 * delegated to EnumHelper over values().
 */
package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

public enum MaskModeEnum implements StringEnum {
  NOSELECT("NOS", "noselect mode"),
  SELECT("SEL", "select mode"),
  EDIT("EDT", "edit mode");
  private final String value;
  private final String name;
  private MaskModeEnum(String aValue, String aName) {
    value = aValue;
    name = aName;
  }

  public String getString() {
    return value;
  }

  public String getDescription() {
    return name;
  }

  /**
   * Returns the same code string as getString, only typed as Object.
   */
  public Object getValue() {
    return value;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: MaskModeEnum.java,v 34.5 2007/03/30 11:44:12 jdoe Exp $";
  }

  /**
   * Declares NoSuchElementException when no constant carries the code; findValue does the same
   * search without the declaration.
   */
  public static MaskModeEnum fromValue(String value) throws NoSuchElementException {
    return EnumHelper.fromValue(values(), value);
  }

  public static MaskModeEnum findValue(String value) {
    return EnumHelper.findValue(values(), value);
  }
}

/*
 * Maps single-letter edit-mode codes to constants with readable descriptions, and looks constants
 * up by code through EnumHelper over values().
 */
package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

public enum MaskEditModeEnum implements StringEnum {
  /**
   * ALL's code "IQUV" is the four codes of the other constants joined in order.
   */
  ALL("IQUV", "all modes"),
  INSERT("I", "insert mode"),
  QUERY("Q", "query mode"),
  UPDATE("U", "update mode"),
  VIEW("V", "view mode");
  private final String value;
  private final String name;
  private MaskEditModeEnum(String aValue, String aName) {
    value = aValue;
    name = aName;
  }

  @Override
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

  /**
   * Declares NoSuchElementException for a code no constant carries; findValue makes the same
   * lookup without that declaration.
   */
  public static MaskEditModeEnum fromValue(String value) throws NoSuchElementException {
    return EnumHelper.fromValue(values(), value);
  }

  public static MaskEditModeEnum findValue(String value) {
    return EnumHelper.findValue(values(), value);
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: MaskEditModeEnum.java,v 34.5 2007/03/30 11:44:12 jdoe Exp $";
  }
}

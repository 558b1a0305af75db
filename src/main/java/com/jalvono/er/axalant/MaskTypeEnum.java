/*
 * Pairs two-letter mask-type codes with a display mode and a description, and resolves codes back
 * to constants through EnumHelper.
 */
package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

public enum MaskTypeEnum implements StringEnum {
  /**
   * In each code the first letter follows the kind in the description and the second follows the
   * mode: L for "list", F for "form".
   */
  ENT_LIST("EL", "list", "Entity list"),
  ENT_FORM("EF", "form", "Entity form"),
  TYP_LIST("TL", "list", "Type list"),
  TYP_FORM("TF", "form", "Type form"),
  REF_LIST("RL", "list", "Refine list"),
  AGG_LIST("AL", "list", "Aggregate list"),
  CNS_LIST("CL", "list", "Constraint list"),
  CNS_FORM("CF", "form", "Constraint form"),
  WDG_LIST("WL", "list", "Widget list"),
  WDG_FORM("WF", "form", "Widget form");
  /**
   * Every constant holds "list" or "form" here, so several constants share one mode.
   */
  private final String mode;
  private final String value;
  private final String name;
  private MaskTypeEnum(String sValue, String sMode, String sName) {
    value = sValue;
    mode = sMode;
    name = sName;
  }

  /**
   * Declares NoSuchElementException for an unmatched code; findValue searches the same values()
   * without that declaration.
   */
  public static MaskTypeEnum fromValue(String value) throws NoSuchElementException {
    return EnumHelper.fromValue(values(), value);
  }

  public static MaskTypeEnum findValue(String value) {
    return EnumHelper.findValue(values(), value);
  }

  public String getMode() {
    return mode;
  }

  @Override
  public String getString() {
    return value;
  }

  public String getDescription() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: MaskTypeEnum.java,v 34.6 2007/03/30 11:44:12 jdoe Exp $";
  }
}

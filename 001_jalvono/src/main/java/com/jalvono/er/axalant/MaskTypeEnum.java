package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

public final class MaskTypeEnum extends net.sf.retrotranslator.runtime.java.lang.Enum_<MaskTypeEnum>
    implements StringEnum {
  public static final MaskTypeEnum ENT_LIST = new MaskTypeEnum("ENT_LIST", 0, "EL", "list", "Entity list");
  public static final MaskTypeEnum ENT_FORM = new MaskTypeEnum("ENT_FORM", 1, "EF", "form", "Entity form");
  public static final MaskTypeEnum TYP_LIST = new MaskTypeEnum("TYP_LIST", 2, "TL", "list", "Type list");
  public static final MaskTypeEnum TYP_FORM = new MaskTypeEnum("TYP_FORM", 3, "TF", "form", "Type form");
  public static final MaskTypeEnum REF_LIST = new MaskTypeEnum("REF_LIST", 4, "RL", "list", "Refine list");
  public static final MaskTypeEnum AGG_LIST = new MaskTypeEnum("AGG_LIST", 5, "AL", "list", "Aggregate list");
  public static final MaskTypeEnum CNS_LIST = new MaskTypeEnum("CNS_LIST", 6, "CL", "list", "Constraint list");
  public static final MaskTypeEnum CNS_FORM = new MaskTypeEnum("CNS_FORM", 7, "CF", "form", "Constraint form");
  public static final MaskTypeEnum WDG_LIST = new MaskTypeEnum("WDG_LIST", 8, "WL", "list", "Widget list");
  public static final MaskTypeEnum WDG_FORM = new MaskTypeEnum("WDG_FORM", 9, "WF", "form", "Widget form");
  private final String mode;
  private final String value;
  private final String name;
  private static final MaskTypeEnum[] $VALUES = {ENT_LIST, ENT_FORM, TYP_LIST, TYP_FORM, REF_LIST, AGG_LIST,
      CNS_LIST, CNS_FORM, WDG_LIST, WDG_FORM};
  static /* synthetic */ Class class$com$agile$er$axalant$MaskTypeEnum;

  static {
    Class c = class$com$agile$er$axalant$MaskTypeEnum;
    if (c == null)
      c = class$com$agile$er$axalant$MaskTypeEnum = new MaskTypeEnum[0].getClass().getComponentType();
    setEnumConstants(c, values());
  }

  public static final MaskTypeEnum[] values() {
    return $VALUES.clone();
  }

  public static MaskTypeEnum valueOf(String name) {
    Class c = class$com$agile$er$axalant$MaskTypeEnum;
    if (c == null)
      c = class$com$agile$er$axalant$MaskTypeEnum = new MaskTypeEnum[0].getClass().getComponentType();
    return (MaskTypeEnum) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(c, name);
  }

  private MaskTypeEnum(String constName, int ordinal, String sValue, String sMode, String sName) {
    super(constName, ordinal);
    value = sValue;
    mode = sMode;
    name = sName;
  }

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

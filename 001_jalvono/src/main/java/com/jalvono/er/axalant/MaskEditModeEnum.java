package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

public final class MaskEditModeEnum extends net.sf.retrotranslator.runtime.java.lang.Enum_<MaskEditModeEnum>
    implements StringEnum {
  public static final MaskEditModeEnum ALL = new MaskEditModeEnum("ALL", 0, "IQUV", "all modes");
  public static final MaskEditModeEnum INSERT = new MaskEditModeEnum("INSERT", 1, "I", "insert mode");
  public static final MaskEditModeEnum QUERY = new MaskEditModeEnum("QUERY", 2, "Q", "query mode");
  public static final MaskEditModeEnum UPDATE = new MaskEditModeEnum("UPDATE", 3, "U", "update mode");
  public static final MaskEditModeEnum VIEW = new MaskEditModeEnum("VIEW", 4, "V", "view mode");
  private final String value;
  private final String name;
  private static final MaskEditModeEnum[] $VALUES = {ALL, INSERT, QUERY, UPDATE, VIEW};
  static /* synthetic */ Class class$com$agile$er$axalant$MaskEditModeEnum;

  static {
    Class c = class$com$agile$er$axalant$MaskEditModeEnum;
    if (c == null)
      c = class$com$agile$er$axalant$MaskEditModeEnum = new MaskEditModeEnum[0].getClass().getComponentType();
    setEnumConstants(c, values());
  }

  public static final MaskEditModeEnum[] values() {
    return $VALUES.clone();
  }

  public static MaskEditModeEnum valueOf(String name) {
    Class c = class$com$agile$er$axalant$MaskEditModeEnum;
    if (c == null)
      c = class$com$agile$er$axalant$MaskEditModeEnum = new MaskEditModeEnum[0].getClass().getComponentType();
    return (MaskEditModeEnum) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(c, name);
  }

  private MaskEditModeEnum(String constName, int ordinal, String aValue, String aName) {
    super(constName, ordinal);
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

  public Object getValue() {
    return value;
  }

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

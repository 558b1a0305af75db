package com.jalvono.er.axalant;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.NoSuchElementException;

public final class MaskModeEnum extends net.sf.retrotranslator.runtime.java.lang.Enum_<MaskModeEnum>
    implements StringEnum {
  public static final MaskModeEnum NOSELECT = new MaskModeEnum("NOSELECT", 0, "NOS", "noselect mode");
  public static final MaskModeEnum SELECT = new MaskModeEnum("SELECT", 1, "SEL", "select mode");
  public static final MaskModeEnum EDIT = new MaskModeEnum("EDIT", 2, "EDT", "edit mode");
  private final String value;
  private final String name;
  private static final MaskModeEnum[] $VALUES = {NOSELECT, SELECT, EDIT};
  static /* synthetic */ Class class$com$agile$er$axalant$MaskModeEnum;

  static {
    Class c = class$com$agile$er$axalant$MaskModeEnum;
    if (c == null)
      c = class$com$agile$er$axalant$MaskModeEnum = new MaskModeEnum[0].getClass().getComponentType();
    setEnumConstants(c, values());
  }

  public static final MaskModeEnum[] values() {
    return $VALUES.clone();
  }

  public static MaskModeEnum valueOf(String name) {
    Class c = class$com$agile$er$axalant$MaskModeEnum;
    if (c == null)
      c = class$com$agile$er$axalant$MaskModeEnum = new MaskModeEnum[0].getClass().getComponentType();
    return (MaskModeEnum) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(c, name);
  }

  private MaskModeEnum(String constName, int ordinal, String aValue, String aName) {
    super(constName, ordinal);
    value = aValue;
    name = aName;
  }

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
    return "$Id: MaskModeEnum.java,v 34.5 2007/03/30 11:44:12 jdoe Exp $";
  }

  public static MaskModeEnum fromValue(String value) throws NoSuchElementException {
    return EnumHelper.fromValue(values(), value);
  }

  public static MaskModeEnum findValue(String value) {
    return EnumHelper.findValue(values(), value);
  }
}

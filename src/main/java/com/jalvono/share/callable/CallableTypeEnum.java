package com.jalvono.share.callable;

import com.jalvono.share.enums.AbstractIntEnum;
import com.jalvono.share.enums.Enumerator;

/**
 * Kinds of callables.
 */
public
class CallableTypeEnum
    extends AbstractIntEnum
{

  protected
  CallableTypeEnum(int value, String name)
  {
    super(value, name);
  }

  /**
   * Static method to return CallableTypeEnum associated with integer value.
   *
   * @param  value - integer corresponding to instance
   * @return CallableTypeEnum instance
   */
  public static
  CallableTypeEnum fromValue(int value)
  {
    return (CallableTypeEnum) findInt(callableTypeEnumClass, value);
  }

  /**
   * Static method to return CallableTypeEnum associated with integer value.
   *
   * @param  value - integer corresponding to instance
   * @return CallableTypeEnum instance
   */
  public static
  CallableTypeEnum findValue(int value)
  {
    // Performs the same lookup as fromValue, with the same argument and class key.
    return (CallableTypeEnum) findInt(callableTypeEnumClass, value);
  }

  /**
   * Enumerate all CallableTypeEnum instances.
   *
   * @return Enumerator
   */
  public static
  Enumerator enumerator()
  {
    return enumerator(callableTypeEnumClass);
  }

  /**
   * Number of CallableTypeEnum instances.
   *
   * @return int
   */
  public static 
  int getCount()
  {
     return getCount(callableTypeEnumClass);
  }

  public final static
  CallableTypeEnum ANY = new CallableTypeEnum(0, "Any callable");

  public final static
  CallableTypeEnum MANAGER = new CallableTypeEnum(1, "Manager");

  public final static
  CallableTypeEnum ARGS_NONE = new CallableTypeEnum(2, "No argument");

  public final static
  CallableTypeEnum ARGS_UNKNOWN = new CallableTypeEnum(3, "Unknown argument");

  /**
   * Equals CallableTypeEnum.class. Static fields initialize in textual order, so this is still
   * null while the constants above are being constructed; only the static lookup methods read it,
   * and those run after class initialization.
   */
  private static Class callableTypeEnumClass = new CallableTypeEnum[0].getClass().getComponentType();

}

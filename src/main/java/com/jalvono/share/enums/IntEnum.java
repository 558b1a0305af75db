package com.jalvono.share.enums;

/** Interface for enums with integer values.
 * 
 */
public interface IntEnum extends Enum
{
    /** Answers integer value of enum. */
    int getInt();
}

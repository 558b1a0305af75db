package com.jalvono.share.enums;

/** Interface for enums with String values.
 * 
 */	
public interface StringEnum extends Enum
{
    /** Answers string value of enum. */
    String getString();
}

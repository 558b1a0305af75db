package com.jalvono.share.enums;

/** Enum which can provide a property name and default property value.
 * 
 */
public interface PropertyEnum extends Enum
{
    /** Answers name of associated property */
    String getPropertyName();

    /** Answers default value for associated property */
    Object getDefaultPropertyValue();
}

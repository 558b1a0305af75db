package com.jalvono.share.enums;

/** The base type for all enumerations.
 * 
 */	
public interface Enum
{
    /** Answers the value of the enum. */
    Object getValue();

    /** Answers descriptive string for the enum. */
    String getDescription();
}

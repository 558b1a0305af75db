package com.jalvono.share.util;

import java.util.Enumeration;

/**
 * This interface operates as an <code>Enumeration</code> on a list or vector which is guaranteed to contain only String objects.
 */
public interface StringEnumeration extends Enumeration<String> {

    /**
     * This method returns as a String the next component specified by this enumeration.
     * 
     * @return The next component of this enumeration
     */
    String nextString();

}

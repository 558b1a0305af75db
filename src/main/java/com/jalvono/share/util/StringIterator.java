package com.jalvono.share.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This interface operates as an <code>Iterator</code> on a list or vector which is guaranteed to contain only String objects.
 */
public interface StringIterator extends Iterator<String> {

    /**
     * This method returns as a String the next component specified by this iterator.
     */
    String nextString() throws NoSuchElementException;

}

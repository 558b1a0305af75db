package com.jalvono.er.axalant;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Objects of this interface type are returned by the UsxCall to iterate
 * through lists of UsxCall objects in case of list UsxCalls.
 *
 * @see UsxCall
 */

public interface UsxCallIterator extends Iterator<UsxCall> {

   /**
    * Typed counterpart of next(); both shown implementations simply return next().
    */
   public UsxCall nextCall() throws NoSuchElementException;

}

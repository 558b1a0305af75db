package com.jalvono.er.axalant;

import java.util.Iterator;

/**
 * Decorates an Iterator to provide a UsxCall specific interface
 * @see Iterator
 */

public class UsxCallIteratorImpl implements UsxCallIterator {

   private Iterator<UsxCall> it;

   public UsxCallIteratorImpl(Iterator<UsxCall> anIterator) {
      it = anIterator;
   }

   /**
    * A null underlying iterator reads as empty here, although next() still needs a non-null one.
    */
   public boolean hasNext() { return it != null && it.hasNext(); }
   public UsxCall next() { return it.next(); }
   public UsxCall nextCall() { return next(); }

   /**
    * This iterator does not allow remove calls. This method will throw
    * UnsupportedOperationException if called.
    * @throws UnsupportedOperationException
    */
   public void remove() { throw new UnsupportedOperationException("Not allowed"); }

}

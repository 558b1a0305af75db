package com.jalvono.er.axalant;

/**
 * This callback interface is used to accept/reject Usx calls.
 *
 * @see UsxCall
 * @see UsxCallable
 * @see UsxCallableManager
 * @see UsxContext
 */

public interface UsxCallFilter {

   /**
    * Returns true to accept the given call, false to reject it.
    */
   public boolean accepts(UsxCall call);
   public UsxCall[] filter(UsxCall[] calls);

}

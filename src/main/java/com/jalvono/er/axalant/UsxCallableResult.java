package com.jalvono.er.axalant;

import com.jalvono.share.callable.CallableResult;

/**
 * Specialisation of the CallableResult class for the
 * implemenation of UseExit/UsxCallable related results.
 *
 *
 * @see CallableResult
 */

public class UsxCallableResult extends CallableResult<Integer> {

   /**
    * Convenience method for returning the UsxCallable implementation
    * for this UsxCallableResult.
    *
    * This method returns the result of the CallableResult.getCallable
    * method converted to a UsxCallable object
    * @see #getCallable
    */
   public UsxCallable getUsxCallable() { return (UsxCallable)getCallable(); }

   /**
    * Returns a Runnable object built by the CallableResult setter
    * with the given callable reference and arguments.
    */
   public Runnable setter(UsxCallable usx, UsxContext context, String call, UsxParam params) {
      // Only narrows the argument types to the Usx ones; the Runnable comes unchanged from
      // CallableResult.setter.
      return super.setter(usx, context, call, params);
   }

}

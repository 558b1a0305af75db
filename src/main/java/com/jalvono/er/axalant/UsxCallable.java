package com.jalvono.er.axalant;

import com.jalvono.share.callable.Callable;
import com.jalvono.share.callable.CallableException;

/**
 * This is the interface for all UserExit (USX) classes.
 *
 * Implementations of this interface use the UsxParam
 * class for type safe handling of parameters.
 *
 * @see UsxParam
 * @see UsxLoader
 * @see UsxContext
 */

public interface UsxCallable extends Callable<Integer> {

   /**
    * Execute the UserExit method identified by the method parameter.
    *
    * @param context the UsxContext object
    * @param methodToRun the method to run
    * @param param The parameter (provided via the UsxParam
    * object) for the call
    * @return the return code of the call
    */
   public Integer callUsx(UsxContext context, String methodToRun, UsxParam param) throws CallableException;

   /**
    * Returns true if this UsxCallable implementation is capable of
    * running on the server, false if it can only run on the client.
    */
   public boolean runsOnServer();

   /**
    * Adapts this callable to a java.util.concurrent.Callable returning Integer. All three
    * parameters are plain Objects, so the compiler does not check what is passed for runner or
    * context.
    */
   public java.util.concurrent.Callable<Integer> convert(Object runner, String callName, Object context);
}

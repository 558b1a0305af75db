package com.jalvono.er.axalant;

import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableManager;

/**
 * A UsxCallableManager implementation is capable of
 * executing UsxCall's and returning UsxCallableResult objects.
 *
 * @see CallableManager
 */

public interface UsxCallableManager extends CallableManager<Integer>, UsxCallable {

   /** prefix for execution of methods on the server instead of on the client */
   public final static String CALLSERVER_PREFIX = ":server:";


   /**
    * Executes the Usx call by interpreting the given UsxCall object.
    *
    * @param context the UsxContext object
    * @param op the UsxCall object to be executed
    * @return a UsxCallableResult object
    */
   public UsxCallableResult executeUsx(UsxContext context, UsxCall op);

   /**
    * Variant of the executeUsx(UsxContext, UsxCall) method for calls given
    * by name and parameter instead of a UsxCall object.
    * @see #executeUsx(UsxContext, UsxCall)
    * @param context the UsxContext object
    * @param caller the name of the call
    * @param call the parameter of the call
    * @return a UsxCallableResult object
    */
   public UsxCallableResult executeUsx(UsxContext context, String caller, UsxParam call);

   /**
    * Executes a single UsxCall and returns the return code as an Integer.
    * @param context the UsxContext object
    * @param op the UsxCall object to be executed
    * @exception CallableException on any exception
    */
   public Integer callUsx(UsxContext context, UsxCall op) throws CallableException;

}

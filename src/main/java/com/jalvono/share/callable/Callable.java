package com.jalvono.share.callable;

/**
 * A Callable is an object that responds to a named method with an argument
 * in a given context. Callables are registered with a
 * {@link CallableManager} which looks them up by method name and calls or
 * executes them.
 *
 *@see CallableManager
 *@see CallableResult
 */

public interface Callable<R>
{
   /**
    * Gets the name of this Callable.
    *
    *@return    The name value
    */
   public String getName();

   /**
    * Gets the type of this Callable.
    *
    *@return the type as a CallableTypeEnum.
    */
   public CallableTypeEnum getType();

   /**
    * Returns true if this Callable must run on the event dispatch thread.
    *
    *@return a <code>boolean</code> value
    */
   public boolean needsGui();

   /**
    * Returns true if this Callable delivers its result asynchronously,
    * so that an execution does not wait for its return value.
    *
    *@return a <code>boolean</code> value
    */
   public boolean isAsynchronous();

   /**
    * Calls the method.
    *
    *@param  context the context of the call.
    *@param  method the method identifier.
    *@param  arg any java.lang.Object suitable to the method.
    *@return the result of the method.
    *@exception CallableException if the call fails.
    */
   public R call(Object context, String method, Object arg) throws CallableException;

   /**
    * Creates a java.util.concurrent.Callable that invokes
    * call(context, method, arg).
    *
    *@param  context the context of the call.
    *@param  method the method identifier.
    *@param  arg any java.lang.Object suitable to the method.
    *@return the java.util.concurrent.Callable.
    */
   public java.util.concurrent.Callable<R> convert(Object context, String method, Object arg);
}

package com.jalvono.share.callable;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * A CallableManager maps method names to {@link Callable}s (instances or
 * classes), looks them up and calls or executes them. A manager is a
 * Callable of type {@link CallableTypeEnum#MANAGER} itself, so managers
 * can be chained: a manager registered as the default callable (under the
 * method name null) receives the look ups that find no specific entry.
 *
 *@see DefaultCallableManager
 *@see CallableLoader
 */

public interface CallableManager<R> extends Callable<R>
{
   /**
    * Adds an entry to the map.
    *
    *@param  method the method identifier, null for the default callable.
    *@param  call the callable to execute for this method.
    *@return the previous entry (if any) for this method.
    */
   public Object register(String method, Callable<R> call);

   /**
    * Adds an entry to the map; the class is instantiated on each look up.
    *
    *@param  method the method identifier, null for the default callable.
    *@param  callableClass the class to be instantiated and execute for this method.
    *@return the previous entry (if any) for this method.
    *@exception IllegalArgumentException if the class is not usable.
    */
   public Object register(String method, Class<? extends Callable<R>> callableClass)
      throws IllegalArgumentException;

   /**
    * Removes an entry from the map.
    *
    *@param  method the method identifier to remove.
    *@return the callable removed (if any).
    */
   public Object deregister(String method);

   /**
    * Searches for a Callable which may be used to respond to the method,
    * falling back to the default callable.
    *
    *@param  method the method identifier.
    *@return the callable (if any), null if none could be found.
    */
   public Callable<R> lookup(String method);

   /**
    * Searches for a Callable which may be used to respond to the method.
    *
    *@param  method the method identifier.
    *@param  callableType the required callable type, null for any.
    *@param  instance if non-null, only Callables that are <code>instanceof</code>
    *        this class will be returned.
    *@param  useDefault if true, try the default callable if there is no
    *        specific one for this method.
    *@return the callable (if any), null if none could be found.
    */
   public Callable<R> lookup(String method, CallableTypeEnum callableType,
                             Class<? extends Callable<R>> instance, boolean useDefault);

   /**
    * Sets the executor used when executing a Callable; null means direct execution.
    *
    *@param  xe the executor.
    */
   public void setExecutor(Executor xe);

   /**
    * Executes the method and returns a result to wait on.
    *
    *@param  context the context of the call.
    *@param  method the method identifier.
    *@param  arg any java.lang.Object suitable to the method.
    *@return the result of the execution.
    */
   public CallableResult<R> execute(Object context, String method, Object arg);

   /**
    * Shuts down this CallableManager and its Executor.
    *
    *@param  timeout the time to wait for the executor to terminate.
    *@param  unit the unit of timeout.
    *@exception InterruptedException if interrupted while waiting.
    */
   public void shutdown(long timeout, TimeUnit unit) throws InterruptedException;
}

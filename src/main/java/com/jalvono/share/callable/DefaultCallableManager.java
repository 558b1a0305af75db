package com.jalvono.share.callable;

import com.jalvono.share.concurrent.SimpleCallable;
import com.jalvono.share.trace.Trace;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * The DefaultCallableManager is a default implementation of the
 * CallableManager interface.
 *
 *@see Callable
 *@see CallableManager
 *@see CallableResult
 */

public class DefaultCallableManager<R> implements CallableManager<R> 
{
   /**
    * Keys are method names, and the null key holds the default callable. Values are either
    * Callable instances or Class objects that are instantiated on each lookup.
    */
   private HashMap<String,Object> theMap;
   private Executor theExecutor;
   private CallableLoader<R> theLoader;
   /**
    * Passed to getConstructor to ask for the public no-argument constructor.
    */
   private final static Class<?>[] EMPTY_CLASS_ARRAY = new Class[0];
   /**
    * Filled lazily with the Callable interface class the first time a class is registered.
    */
   static Class callableInterface;

   public DefaultCallableManager()
   {
      // With no executor, getExecutor installs a DirectExecutor on first use, so commands run on
      // the calling thread.
      this(null);
   }
   
   public DefaultCallableManager(Executor xe)
   {
      theMap = new HashMap<String,Object>();
      theExecutor = xe;
   }

   /**
    * Sets the executor to be used when executing a Callable.
    * May be null causing direct execution to take place.
    * 
    * @param xe a <code>Executor</code> value
    */
   public synchronized void setExecutor(Executor xe)
   {
      enter("setExecutor", "executor="+xe);
      theExecutor = xe;
      leave("setExecutor", "");
   }
    
   /**
    * Gets the executor to be used when executing a Callable.
    * 
    * @return a <code>Executor</code> value
    */
   protected synchronized Executor getExecutor()
   {
      /* Fall back to direct execution when no executor is set */
      if ( null == theExecutor) {
         // The fallback is stored in the field, so it stays in use until setExecutor replaces it.
         // shutdown and clear treat it as a plain Executor and do not stop it.
         theExecutor = new DirectExecutor(); 
      }
      return theExecutor;
   }
   
   /**
    * A trivial executor which calls run on the passed Runnable
    */
   protected class DirectExecutor implements Executor
   {
      public void execute(Runnable r)
      {
         // This runs synchronously, so anything r throws goes straight to the caller of execute.
         r.run();
      }
   }

   /**
    * Sets a callable loader for this DefaultCallableManager.
    *
    *@param  loader the loader to use
    */
   public void setCallableLoader(CallableLoader<R> loader)
   {
      enter("setCallableLoader", "loader="+loader);
      theLoader = loader;
      leave("setCallableLoader", "");
   }

   /**
    * Gets the CallableLoader for this DefaultCallableManager
    *
    *@return    The CallableLoader
    */
   public CallableLoader<R> getCallableLoader()
   {
      return theLoader;
   }

   /**
    * Gets the name of this DefaultCallableManager
    *
    *@return    The name value
    */
   public String getName()
   {
      return "DefaultCallableManager";
   }

   /**
    * Gets a string representation of this DefaultCallableManager
    *
    *@return    A string representation
    */
   public String toString()
   {
      return getName() + "[type=" + getType() + ", entries=" + theMap.size() + "]";
   }

   /**
    * Gets the type of this Callable
    * @return the type as a CallableTypeEnum.
    */
   public CallableTypeEnum getType()
   {
      return CallableTypeEnum.MANAGER;
   }

   /**
    * Returns false indicating that CallableManagers does not
    * necessarily need a GUI. (Individual components may, however.)
    * 
    * @return a <code>boolean</code> value
    */
   public boolean needsGui()
   {
      return false;
   }

   /**
    * Returns false indicating that CallableManagers execute
    * synchronously (although callables registered with a
    * CallableManager may process asynchronously).
    * 
    * @return a <code>boolean</code> value
    */
   public boolean isAsynchronous()
   {
      return false;
   }

   /**
    * Adds an entry to the map.
    *
    *@param  method the method identifier.
    *@param  call the callable to execute for this method.
    *@return the previous entry (if any) for this method.
    */
   public synchronized Object register(String method, Callable<R> call)
   {
      enter("register", "method="+method+", callable="+call);
      // Only this exact instance is rejected. lookup also maps a result of itself to null.
      if (call == this) {
         IllegalArgumentException e2;
         leave("register", e2=new IllegalArgumentException("Cannot add myself as a Callable"));
         throw e2;
      }
      // A second registration for the same name replaces the first. Registering under a null name
      // sets the default callable that lookup falls back to.
      Object prevCallable = theMap.put(method, call);
      leave("register", "prevCallable="+prevCallable);
      return prevCallable;
   }

   /**
    * Adds an entry to the map.
    *
    *@param  method the method identifier.
    *@param  callableClass the class to be instantiated and execute for this method.
    *@return the previous entry (if any) for this method.
    *@exception IllegalArgumentException if the callableClass does not implement Callable
    *or if it does not have a public default constructor.
    */
   public synchronized Object register(String method, Class<? extends Callable<R>> callableClass)
      throws IllegalArgumentException
   {
      enter("register", "method="+method+", callableClass="+callableClass);
      // Only this exact class is rejected; subclasses pass.
      if (callableClass == getClass()) {
         IllegalArgumentException e2;
         leave("register", e2=new IllegalArgumentException("Cannot add myself as a Callable"));
         throw e2;
      }
      Class c = callableInterface;
      if (c == null) {
         // The component type of a Callable array is the raw Callable interface class.
         c = new Callable[0].getClass().getComponentType();
         callableInterface = c;
      }
      // The generic bound can be bypassed through raw types, so the interface is checked again at
      // runtime.
      if (!c.isAssignableFrom(callableClass)) {
         IllegalArgumentException e2;
         leave("register", e2=new IllegalArgumentException("Class does not implement the Callable interface"));
         throw e2;
      }
      try {
         // This only proves that a public no-argument constructor exists. The instance is created
         // later, in getCallable, on every lookup of this method.
         callableClass.getConstructor(EMPTY_CLASS_ARRAY);
      }
      catch (Exception e) {
         IllegalArgumentException ie;
         leave("register", ie=new IllegalArgumentException("Class does not have a public default constructor"));
         throw ie;
      }
      Object previous = theMap.put(method, callableClass);
      leave("register", "previous="+previous);
      return previous;
   }

   /**
    * Removes an entry from the map.
    *
    *@param  method the method identifier to remove.
    *@return the callable removed (if any).
    */
   public synchronized Object deregister(String method)
   {
      enter("deregister", "method="+method);
      Object callable = theMap.remove(method);
      leave("deregister", "callable="+callable);
      return callable;
   }

   /**
    * Returns null when nothing is registered or when instantiation fails. The failure is logged,
    * and lookup then goes on to the loader and the default.
    */
   protected Callable<R> getCallable(String method)
   {
      Callable<R> result = null;
      Object obj = theMap.get(method);
      if (obj instanceof Class) {
         try {
            // The cast is unchecked; register already verified that the class implements Callable.
            Class<? extends Callable<R>> clazz = (Class<Callable<R>>)obj;
            result = clazz.newInstance();
         }
         catch (Throwable t) {
            errMsg("Unable to instantiate "+obj+": "+t+"\n");
            Trace.printStackTrace(this, t);
         }
      }
      else {
         result = (Callable)obj;
      }
      return result;
   }


   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public final Callable<R> lookup(String method)
   {
      return lookup(method, (CallableTypeEnum)null, (Class<? extends Callable<R>>)null, true);
   }

   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@param  useDefault if true, try to return a default callable, if there
    *       is no specific callable registered for this method.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public final Callable<R> lookup(String method, boolean useDefault)
   {
      return lookup(method, (CallableTypeEnum)null, (Class<? extends Callable<R>>)null, useDefault);
   }

   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@param  callableType the required callable type.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public final Callable<R> lookup(String method, CallableTypeEnum callableType)
   {
      return lookup(method, callableType, (Class<? extends Callable<R>>)null, true);
   }

   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@param  callableType the required callable type.
    *@param  useDefault if true, try to return a default callable, if there
    *       is no specific callable registered for this method and type.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public final Callable<R> lookup(String method, CallableTypeEnum callableType, boolean useDefault)
   {
      return lookup(method, callableType, (Class)null, useDefault);
   }

   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@param  instance if non-null, only Callables that are <code>instanceof</code> this class
    *        will be returned.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public final Callable<R> lookup(String method, Class<? extends Callable<R>> instance)
   {
      return lookup(method, instance, true);
   }

   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@param  instance if non-null, only Callables that are <code>instanceof</code> this class
    *        will be returned.
    *@param  useDefault if true, try to return a default callable, if there
    *       is no specific callable registered for this method and type.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public final Callable<R> lookup(String method, Class<? extends Callable<R>> instance, boolean useDefault)
   {
      return lookup(method, (CallableTypeEnum)null, instance, useDefault);
   }

   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@param  callableType the required callable type.
    *@param  instance if non-null, only Callables that are <code>instanceof</code> this class
    *        will be returned.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public final Callable<R> lookup(String method, CallableTypeEnum callableType, Class<? extends Callable<R>> instance)
   {
      return lookup(method, callableType, instance, true);
   }

   /**
    * Performs a callable look up, searches for a Callable which may be used
    * to respond to the specified method.
    *
    *@param  method the method identifier.
    *@param  callableType the required callable type.
    *@param  instance if non-null, only Callables that are <code>instanceof</code> this class
    *        will be returned.
    *@param  useDefault if true, try to return a default callable, if there
    *       is no specific callable registered for this method and type.
    *@return the callable (if any), null if no appropriate callable could be found.
    */
   public synchronized Callable<R> lookup(String method,
                                          CallableTypeEnum callableType, 
                                          Class<? extends Callable<R>> instance, 
                                          boolean useDefault)
   {
      // Search order: own map, then the loader, then the null-key default (only if useDefault),
      // then forwarding to a manager, then the type and instance filters.
      enter("lookup", "method=" + method + ", type=" + (callableType == null ? "Don't care" : callableType.getDescription()) +
            ", class=" + (instance == null ? "Don't care" : instance.getName()) +
            ", useDefault=" + useDefault);
      // First, see if this manager knows how to handle the method request.
      Callable<R> call = getCallable(method);
      if (call == null && theLoader != null) {
         // Not found, and there's a loader.
         trcMsg(method+" not found, trying to load callable\n");
         // The loader gets the same filters and flag; its result is still forwarded or filtered
         // below.
         call = theLoader.lookup(method, callableType, instance, useDefault);
      }
      if (call == null && useDefault) {
         trcMsg(method+" not found, checking for default callable\n");
         // None found, check for a default callable.
         call = getCallable(null);
      }
      if (call != null) {
         trcMsg("Found Callable "+call+"\n");
      }
      // A result of type MANAGER is not checked against callableType or instance here. The lookup
      // is forwarded with the same arguments, and the other manager applies them.
      if (call != null && call.getType() == CallableTypeEnum.MANAGER) {
         // Cannot return myself, delegate to the next CallableManager.
         if (call == this) {
            trcMsg("Only found myself ;-)\n");
            // Returning this manager would make call() call itself again, so it counts as not
            // found.
            call = null;
         }
         else {
            try {
               // A failure in the nested manager is logged and treated as not found, not thrown.
               call = ((CallableManager<R>) call).lookup(method, callableType, instance, useDefault);
            }
            catch (Throwable t) {
               errMsg("Caught "+t+" while propagating lookup call\n");
               Trace.printStackTrace(this, t);
               call = null;
            }
         }
      }
      else if (call != null) {
         // Verify the callable type.
         if ((callableType != null) && (callableType != call.getType())) {
            trcMsg("Callable "+call+" has wrong type "+call.getType()+"\n");
            call = null;
         }
         else {
            if ((instance != null) && !(instance.isInstance(call))) {
               trcMsg("Callable "+call+" ignored (instance of "+call.getClass().getName()+")\n");
               call = null;
            }
         }
      }
      leave("lookup", "callable=" + call);
      return call;
   }

   protected void execute(Runnable r) throws InterruptedException
   {
      getExecutor().execute(r);
   }

   /**
    * Gets the set of methods known to this CallableManager.
    *
    *@return A set of where each element is of type String.
    */
   public Set<String> methodSet()
   {
      // This is a live view backed by the map, not a copy; removing a key through it removes that
      // registration.
      return theMap.keySet();
   }

   /**
    * Gets the callables known to this CallableManager.
    *
    *@return A Collection where each element is either an instance of Callable
    *        or a Class that implements Callable.
    */
   public Collection<?> callables()
   {
      // Also a live view backed by the map.
      return theMap.values();
   }

   /**
    * Gets the set of mappings known to this CallableManager.
    *
    *@return A Set where each element is of type Map.Entry with
    *        a Java String as the key and either an instance of Callable
    *        or a Class that implements Callable as the value.
    */
   public Set<?> entrySet()
   {
      // Also a live view backed by the map.
      return theMap.entrySet();
   }

   /**
    * Clears all entries from the map.
    */
   public void clear()
   {
      enter("clear", "");
      theMap.clear();
      // purge drops cancelled tasks still waiting in a thread pool's queue. Other executors are
      // left alone.
      if (theExecutor instanceof ThreadPoolExecutor) {
         ((ThreadPoolExecutor)theExecutor).purge();
      }
      leave("clear", "");
   }

   /**
    * Shuts down this CallableManager and closes the Executor.
    * The default implementation closes any threads that were initialized.
    */
   public void shutdown()
   {
      try {
         // Waits at most 60 seconds for running commands to stop. An interrupt during the wait is
         // logged, not passed on.
         shutdown(60, TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
         errMsg("Could not shutdown executor: "+e);
      }
   }

   /**
    * Shuts down this CallableManager and closes the Executor.
    * The default implementation closes any threads that were initialized.
    */
   public void shutdown(long timeout, TimeUnit unit) throws InterruptedException
   {
      enter("shutdown", "");
      // shutdownNow interrupts running tasks and discards queued ones. The awaitTermination result
      // is ignored, so registrations are cleared even if tasks are still running.
      if (theExecutor instanceof ExecutorService) {
         ((ExecutorService)theExecutor).shutdownNow();
         ((ExecutorService)theExecutor).awaitTermination(timeout, unit);
      }
      clear();
      leave("shutdown", "");
   }

   /**
    * Looks up the callable for the method and calls it directly.
    */
   public R call(final Object context, final String method, final Object arg) throws CallableException
   {
      Callable<R> oCall = null;
      R result = null;
      boolean isTraced = Trace.isTraced(this);
      if (isTraced) {
         enter("call", "method=" + method + ", arg=" + arg);
      }
      // Null, empty and all-whitespace names are rejected with code 100 before any lookup.
      if (!isValidMethod(method)) {
         CallableException ce;
         leave("call", ce=new CallableException(null, "Invalid method name: '"+method+"'", 100));
         throw ce;
      }
      // The single-argument lookup allows the default, so an unregistered name may still be served
      // by the null-key callable.
      oCall = lookup(method);
      if (oCall == null) {
         CallableException ce;
         leave("call", ce=new CallableException(null, "No such method: " + method, 100));
         throw ce;
      }
      try {
         trcMsg("Calling "+oCall+"\n");
         result = oCall.call(context, method, arg);
         if (isTraced) {
            trcMsg("Back from "+oCall+" with result="+result+"\n");
         }
      }
      catch (CallableException e2) {
         leave("call", e2);
         throw e2;
      }
      catch (Throwable t) {
         CallableException ce;
         leave("call", ce=new CallableException(oCall, "Caught exception " + t));
         Trace.printStackTrace(this, t);
         throw ce;
      }
      if (isTraced) {
         leave("call", "result=\n" + result);
      }
      return result;
   }

   /**
    * Convenience routine to create a Callable instance for the specified method/argument
    * that may be used with an Executor.
    * @param method a string that identifies the method to be called.
    * @param arg any java.lang.Object suitable to the method.
    * @return a Callable that invokes call(context, method, arg); never null
    */
   public java.util.concurrent.Callable<R> convert(final Object context, final String method, final Object arg)
   {
      return new java.util.concurrent.Callable<R>() {
         public R call() throws Exception
         {
            // Any exception from call, including "no such method", reaches whoever invokes this
            // Callable, for example through its Future.
            return DefaultCallableManager.this.call(context, method, arg);
         }
      };
   }

    
   /**
    * Executes the method using a new CallableResult.
    */
   public CallableResult<R> execute(Object context, String method, Object arg)
   {
      return execute(context, method, arg, new CallableResult<R>());
   }

   public CallableResult<R> execute(final Object context, final String method, final Object arg, CallableResult<R> result)
   {
      boolean isTraced = Trace.isTraced(this);
      if (isTraced) {
         enter("execute", "method=" + method + ", arg=" + arg);
      }
      // An invalid name is thrown at once. A callable that is not found is reported through the
      // returned result instead.
      if (!isValidMethod(method)) {
         CallableException ce;
         leave("execute", ce=new CallableException(null, "Invalid method name: '"+method+"'", 100));
         throw ce;
      }
      Callable<R> call = lookup(method);
      if (call == null) {
         // Not-found is stored in the result rather than thrown, so callers always get a result
         // back.
         result.setException(new CallableException(null, "No such callable: " + method));
      }
      else {
         final Runnable command = result.setter(call, context, method, arg);
         try {
            if (call.needsGui()) {
               // In the event that I was passed a Callable that requires the GUI, send it off to the event
               // dispatch thread.
               trcMsg("Executing GUI command "+command+" on the event dispatcher thread\n");
               // Already on the event dispatch thread, invokeLater would not run the command until
               // this method returns, so it is run inline.
               if (SwingUtilities.isEventDispatchThread()) {
                  try {
                     command.run();
                     // The command has already set the result, so this does not block. It only
                     // brings up a recorded failure so it can be logged.
                     result.getResult();
                  }
                  catch (Throwable t) {
                     trcMsg("Caught "+t+" while executing "+command+"\n");
                     Trace.printStackTrace(this, t);
                  }
               }
               else {
                  // Off the event thread, the command is queued and the returned result completes
                  // later.
                  SwingUtilities.invokeLater(command);
                  if (call.isAsynchronous()) {
                     // Asynchronous callables get a null value straight away, without waiting for
                     // the command.
                     result.set(null);
                  }
               }
            }
            else {
               trcMsg("Queuing "+command+" for execution\n");
               // With the direct executor the command has finished before this returns; with a
               // pool it may not have started yet.
               execute(command);
               if (call.isAsynchronous()) {
                  result.set(null);
               }

            }
         }
         catch (Throwable t) {
            // A failure to hand the command over, such as a rejected execution after shutdown, is
            // stored in the result.
            trcMsg("Caught "+t+" while executing "+command+"\n");
            Trace.printStackTrace(this, t);
            result.setException(t);
         }
      }
      if (isTraced) {
         leave("execute", "result=" + result);
      }
      return result;
   }

   public CallableResult<R> execute(SimpleCallable<R> call)
   {
      boolean isTraced = Trace.isTraced(this);
      if (isTraced) {
         enter("execute", "callable="+call);
      }
      CallableResult<R> result = new CallableResult<R>();
      Runnable command = result.setter(call);
      try {
         trcMsg("Queuing "+command+" for execution\n");
         execute(command);
      }
      catch (Throwable t) {
         trcMsg("Caught "+t+" while executing "+command+"\n");
         Trace.printStackTrace(this, t);
         result.setException(t);
      }
      if (isTraced) {
         leave("execute", ("result="+result));
      }
      return result;
   }
   
   public CallableResult<R> execute(java.util.concurrent.Callable<R> call)
   {
      boolean isTraced = Trace.isTraced(this);
      if (isTraced) {
         enter("execute", "callable="+call);
      }
      CallableResult<R> result = new CallableResult<R>();
      Runnable command = result.setter(call);
      try {
         trcMsg("Queuing "+command+" for execution\n");
         execute(command);
      }
      catch (Throwable t) {
         trcMsg("Caught "+t+" while executing "+command+"\n");
         Trace.printStackTrace(this, t);
         result.setException(t);
      }
      if (isTraced) {
         leave("execute", ("result="+result));
      }
      return result;
   }
   
   protected boolean isValidMethod(final String method)
   {
      // The name is trimmed only for this check; lookup still uses the untrimmed name.
      return (null != method && method.trim().length() > 0);
   }

   /**
    * Gets the RCS Id
    */
   public String getRCSId()
   {
      return getClassRCSId();
   }

   /**
    * Gets the RCS Id of this class
    */
   public static String getClassRCSId()
   {
      return "$Id: DefaultCallableManager.java,v 34.6 2007/03/05 16:05:06 builder Exp $";
   }

   /**
    * Logs a message.
    *
    *@param  msg The message
    */
   protected void fatalMsg(String msg)
   {
      Trace.fatalMsg(this, msg);
   }

   /**
    * Logs a message.
    *
    *@param  msg The message
    */
   protected void errMsg(String msg)
   {
      Trace.errMsg(this, msg);
   }

   /**
    * Logs a message.
    *
    *@param  msg The message
    */
   protected void warnMsg(String msg)
   {
      Trace.warnMsg(this, msg);
   }

   /**
    * Logs a message.
    *
    *@param  msg The message
    */
   protected void infoMsg(String msg)
   {
      Trace.infoMsg(this, msg);
   }

   /**
    * Logs a message.
    *
    *@param  msg The message
    */
   protected void trcMsg(String msg)
   {
      Trace.trcMsg(this, msg);
   }

   /**
    * Logs a message.
    *
    *@param  msg The message
    */
   protected void dbgMsg(String msg)
   {
      Trace.dbgMsg(this, msg);
   }

   /**
    * Logs an entry message.
    *
    *@param  method the method name to log
    *@param  params parameters to log as a string
    */
   protected void enter(String method, String params)
   {
      Trace.enter(this, method, params);
   }

   /**
    * Logs a leave message.
    *
    *@param  method the method name to log
    *@param  status any return string
    */
   protected void leave(String method, String status)
   {
      Trace.leave(this, method, status);
   }

   /**
    * Logs a leave message.
    *
    *@param  method the method name to log
    *@param  status any return status
    */
   protected void leave(String method, Exception status)
   {
      Trace.leave(this, method, status);
   }

   /**
    * Is method traced
    */
   protected boolean isTraced()
   {
      return Trace.isTraced(this);
   }

   /**
    * Is method debugged
    */
   protected boolean isDebugged()
   {
      return Trace.isDebugged(this);
   }

}

package com.jalvono.share.concurrent;

import java.lang.reflect.InvocationTargetException;

/**
 * A result that is set once by a task and waited for by others.
 * An exception of the task is held wrapped in an InvocationTargetException,
 * which {@link #get()} throws.
 */

public class FutureResult<R>
{
   /**
    * All three fields are guarded by this; value_ and exception_ are read only after ready_ has
    * been seen true under the same monitor.
    */
   private R value_;
   private boolean ready_;
   private InvocationTargetException exception_;

   /**
    * Returns a Runnable that calls the function and sets its result or
    * its exception.
    *
    *@param  function the function to call.
    *@return the Runnable.
    */
   public Runnable setter(final java.util.concurrent.Callable<R> function)
   {
      return new Runnable() {
         public void run()
         {
            // Throwable is caught, so an Error also reaches get(); if it escaped, ready_ would
            // stay false and every waiter would block forever.
            try {
               set(function.call());
            }
            catch (Throwable t) {
               setException(t);
            }
         }
      };
   }

   /**
    * Returns a Runnable that calls the function and sets its result or
    * its exception.
    *
    *@param  function the function to call.
    *@return the Runnable.
    */
   public Runnable setter(final SimpleCallable<R> function)
   {
      return new Runnable() {
         public void run()
         {
            try {
               set(function.call());
            }
            catch (Throwable t) {
               setException(t);
            }
         }
      };
   }

   /**
    * Waits until the result is ready and returns it.
    *
    *@return the result.
    *@exception InterruptedException if interrupted while waiting.
    *@exception InvocationTargetException wrapping the exception of the task.
    */
   public synchronized R get() throws InterruptedException, InvocationTargetException
   {
      // A loop rather than an if, so a spurious wakeup goes back to waiting.
      while (!ready_) {
         wait();
      }
      if (exception_ != null) {
         throw exception_;
      }
      return value_;
   }

   /**
    * Sets the result and wakes up the waiting threads.
    *
    *@param  value the result.
    */
   public synchronized void set(R value)
   {
      value_ = value;
      ready_ = true;
      notifyAll();
   }

   /**
    * Sets the exception of the task and wakes up the waiting threads.
    *
    *@param  t the exception.
    */
   public synchronized void setException(Throwable t)
   {
      // Wrapping keeps the throws clause of get() fixed whatever the task threw; the original
      // throwable is the cause.
      exception_ = new InvocationTargetException(t);
      ready_ = true;
      notifyAll();
   }

   /**
    * Returns true if the result or an exception has been set.
    *
    *@return a <code>boolean</code> value
    */
   public synchronized boolean isReady()
   {
      return ready_;
   }
}

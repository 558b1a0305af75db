package com.jalvono.share.concurrent;

/**
 * A lock that the owning thread may acquire repeatedly; it is free again
 * when it has been released as often as it was acquired.
 */

public class ReentrantLock
{
   /** The thread holding the lock, null if free */
   protected Thread owner_;

   /** How often the owner holds the lock */
   protected long holds_;

   /**
    * Acquires the lock, waiting at most the given time for it.
    *
    *@param  msecs the maximum time to wait in milliseconds.
    *@return true if the lock was acquired.
    *@exception InterruptedException if interrupted before or while waiting.
    */
   public boolean attempt(long msecs) throws InterruptedException
   {
      // Checks and clears the interrupt status first, so an interrupted caller fails even when the
      // lock is free.
      if (Thread.interrupted()) {
         throw new InterruptedException();
      }
      Thread caller = Thread.currentThread();
      synchronized (this) {
         // The deadline is fixed once, so all wakeups share one budget: with msecs 100 and a
         // wakeup after 40 ms, the next wait is about 60 ms. With msecs 0 or less, a lock held by
         // another thread gives false at once.
         long deadline = System.currentTimeMillis() + msecs;
         // The owner passes straight through; holds_ counts each re-entry.
         while (owner_ != null && owner_ != caller) {
            long waitTime = deadline - System.currentTimeMillis();
            if (waitTime <= 0) {
               return false;
            }
            wait(waitTime);
         }
         owner_ = caller;
         ++holds_;
         return true;
      }
   }

   /**
    * Releases the lock once.
    *
    *@exception IllegalMonitorStateException if the caller does not hold the lock.
    */
   public synchronized void release()
   {
      if (owner_ != Thread.currentThread()) {
         throw new IllegalMonitorStateException("Lock not held by " + Thread.currentThread().getName());
      }
      if (--holds_ == 0) {
         owner_ = null;
         // notifyAll wakes every waiter; those that lose the race loop back and wait again.
         notifyAll();
      }
   }
}

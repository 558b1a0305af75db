package com.jalvono.share.concurrent;

import com.jalvono.share.trace.Trace;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * An executor that runs its tasks one after the other, in the order they
 * were queued, on a single background thread. The thread is started by
 * the first execute; after it has ended (or {@link #clearThread()} has been
 * called) the next execute starts a new one.
 */

public class QueuedExecutor
{
   private final LinkedBlockingQueue<Runnable> queue_ = new LinkedBlockingQueue<Runnable>();
   private Thread thread_;

   /**
    * Queues the command for execution on the background thread.
    *
    *@param  command the command to run.
    *@exception InterruptedException if interrupted while queueing.
    */
   public void execute(Runnable command) throws InterruptedException
   {
      // Ensures a thread exists before the command is queued, so the queued command has a taker.
      restart();
      queue_.put(command);
   }

   /**
    * Gets the background thread.
    *
    *@return the thread, or null if none is running.
    */
   public synchronized Thread getThread()
   {
      return thread_;
   }

   /**
    * Forgets the background thread, so that the next execute starts a new one.
    */
   protected synchronized void clearThread()
   {
      thread_ = null;
   }

   /**
    * Starts the background thread unless it is running.
    */
   protected synchronized void restart()
   {
      if (thread_ == null) {
         thread_ = new Thread(new Runnable() {
            public void run()
            {
               runLoop();
            }
         }, "QueuedExecutor");
         thread_.setDaemon(true);
         thread_.start();
      }
   }

   private void runLoop()
   {
      try {
         while (true) {
            // Blocks until a task arrives; an interrupt while waiting ends this thread.
            Runnable task = queue_.take();
            try {
               task.run();
            }
            catch (RuntimeException e) {
               Trace.errMsg(this, "Caught " + e + " while running " + task + "\n");
               Trace.printStackTrace(this, e);
            }
         }
      }
      catch (InterruptedException e) {
         // interrupted: this thread ends
      }
      finally {
         synchronized (this) {
            // Compared by identity so that a thread ending after clearThread does not clear the
            // newer thread started in its place.
            if (thread_ == Thread.currentThread()) {
               thread_ = null;
            }
         }
      }
   }
}

package com.jalvono.share.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An executor that runs each task on a pooled thread: an idle thread is
 * reused, else a new one is created; threads idle for a minute end.
 */

public class PooledExecutor
{
   /**
    * Core size 0 with a SynchronousQueue keeps no backlog: each task goes to an idle thread or to
    * a new one, with no upper limit on thread count.
    */
   private final ThreadPoolExecutor pool_ =
      new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                             new SynchronousQueue<Runnable>(), new ThreadFactory() {
         public Thread newThread(Runnable r)
         {
            Thread t = new Thread(r, "PooledExecutor");
            // Daemon threads do not keep the JVM from exiting.
            t.setDaemon(true);
            return t;
         }
      });

   /**
    * Runs the command on a pooled thread.
    *
    *@param  command the command to run.
    *@exception InterruptedException if interrupted while handing it over.
    */
   public void execute(Runnable command) throws InterruptedException
   {
      pool_.execute(command);
   }

   /**
    * Removes the tasks that are waiting for a thread.
    *
    *@return the removed tasks.
    */
   public List<Runnable> drain()
   {
      List<Runnable> tasks = new ArrayList<Runnable>();
      pool_.getQueue().drainTo(tasks);
      return tasks;
   }
}

package com.jalvono.plmapi.service.async.sdk;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WorkerThreadPool class is a kind of pool of threads that can be reused 
 * for different Messages.
 * 
 *
 */
public class WorkerThreadPool
{
    /**
     * Error Logger
     */
    private static final Log LOG = LogFactory.getLog(WorkerThreadPool.class);

    /**
     * Instance of the WorkerThreadPool class - singleton.
     */
    private static WorkerThreadPool instance = new WorkerThreadPool();

    /**
     * Pool of WorkerThread objects in idle state.
     */
    private LinkedList<WorkerThread> pool;

    /**
     * Lock guarding access to the pool.
     */
    private Object lock = new Object();

    /**
     * Constructor for the WorkerThreadPool class.
     */
    private WorkerThreadPool()
    {
    }

    /**
     * Get an instance of the WorkerThreadPool.
     * 
     * @return An instance of WorkerThreadPool
     */
    public static WorkerThreadPool getInstance()
    {
        // The instance exists from class load, but the idle list is null until init() runs, so
        // init() must come before any get or return.
        return instance;
    }

    /**
     * Initialize the WorkerThreadPool. The length of the pool is determined by
     * the input parameter.
     * 
     * @param size size of pool to be created
     */
    public void init(int size)
    {
        // create the list for worker threads
        pool = new LinkedList<WorkerThread>();
        
        // create worker threads
        int i = 0;
        // Post-increment numbers the threads from 1: a size of 3 gives names ending -1, -2 and -3.
        // A size of 0 or less creates none, and every request then waits out its timeout.
        while (i++ < size)
        {
            // create worker thread
            WorkerThread worker = new WorkerThread(this);
            // Daemon threads do not keep the JVM running when only they remain.
            worker.setDaemon(true);
            // One step above normal priority, so workers are favoured over threads at default
            // priority.
            worker.setPriority(Thread.NORM_PRIORITY + 1);
            worker.setName(new StringBuffer("AsyncServiceWorkerThread-").append(i).toString());
            worker.start();
            
            // add to thread pool
            pool.add(worker);
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Initialized thread pool with " + size + " threads.");
        }
    }
    
    /**
     * Get a WorkerThread object from pool. If no available thread in pool, then
     * it'll wait. The method is expected to be called by <code>AsyncTask</code> class only. 
     * 
     * @param timeout How long to wait after no worker thread found in pool for processing
     * 
     * @return WorkerThread object in idle state, or null if no worker thread
     * available after waiting for the timeout time.
     */
    WorkerThread getWorkerThread(long timeout)
    {
        // The start time is taken before the lock, so time spent waiting for the lock counts
        // against the timeout.
        long begtime = System.currentTimeMillis();
        synchronized(lock)
        {
           while(true)
           {
                // Taking from the head while returns go to the tail rotates work through all idle
                // threads in turn.
                if (pool.size() > 0)
                {
                    int poolSize = pool.size();
                    WorkerThread worker = pool.removeFirst();
                    // The worker is marked in use while the lock is still held, before any other
                    // caller can see it.
                    worker.setInuse();
                    if (LOG.isTraceEnabled())
                    {
                        LOG.trace(new StringBuffer("Take worker thread ")
                                        .append(worker.getName())
                                        .append(" from pool with ")
                                        .append(poolSize).append(" worker threads, time taken: ")
                                        .append((System.currentTimeMillis()-begtime))
                                        .append(" ms.").toString());
                    }

                    return worker;
                }

                // no worker object in pool, wait for one to be returned.
                try
                {
                    // A timeout of 0 or less waits with no limit; the method then returns only
                    // once a worker is available.
                    if (timeout <= 0) 
                    {
                        lock.wait();
                        continue;
                    } 
                    else 
                    {
                        // The remaining time is recomputed on every pass because wait() can return
                        // early, or another caller can take the worker that was returned. With a
                        // 5000 ms timeout and 3200 ms elapsed, the next wait is 1800 ms.
                        long waittime = timeout-(System.currentTimeMillis() - begtime);
                        if (waittime <= 0)
                        {
                            break;
                        }
                        lock.wait(waittime);
                        continue;
                    }
                }
                catch(InterruptedException iex)
                {
                    if (LOG.isTraceEnabled())
                    {
                        LOG.trace("Thread is interrupted.");
                    }
                    // An interrupt does not end the wait; the loop retries with whatever time
                    // remains.
                    continue;
                }
                catch(Exception ex)
                {
                    LOG.error("Caught exception when waiting to get a workthread.", ex);
                    continue;
                }
           }
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug(new StringBuffer("No workerthread available ").append("after waiting for ")
                            .append((System.currentTimeMillis()-begtime)).append(" ms.").toString());
        }

        // No available thread in pool, return null.
        return null;
    }
    
    /**
     * Return a worker thread object (used) to pool, for other messages to use.
     * 
     * @param worker worker thread to be returned.
     */
    void returnWorkerThread(WorkerThread worker)
    {
        synchronized(lock)
        {
            // The worker is back in the list before waiters are woken, so a woken caller finds it
            // on its next check.
            pool.addLast(worker);
            worker.clearInuse();
            // notifyAll wakes every waiting caller; those that find the list empty again go back
            // to waiting for their remaining time.
            lock.notifyAll();
            if (LOG.isTraceEnabled())
            {
                LOG.trace(new StringBuffer("Return worker thread \"").append(worker.getName()).append("\" to pool.").toString());
            }
        }
    }
}

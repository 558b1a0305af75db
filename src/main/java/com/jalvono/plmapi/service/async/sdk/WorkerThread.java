package com.jalvono.plmapi.service.async.sdk;

import com.jalvono.plmapi.service.async.MessageKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WorkerThread class is a kind of Thread which can be reused for different 
 * Messages. One object of <code>WorkerThread</code> can only process one 
 * message request at a time; but it can be made ready to process the 
 * next request by the <code>AsyncTask</code> thread.
 * 
 *
 */
public class WorkerThread extends Thread 
{
    /**
     * Error Logger
     */
    private static final Log LOG = LogFactory.getLog(WorkerThread.class);
    
    /**
     * The thread pool this worker thread belongs to.
     */
    private WorkerThreadPool pool;

    /**
     * Flag to indicate whether to terminate the thread.
     */
    private boolean terminate = false;
    
    /**
     * Flag to indicate if this thread is used or not.
     */
    private boolean inuse = false;
    
    /**
     * Message key to be processed
     */
    private MessageKey msgKey = null;
    
    /**
     * WorkerThread gets blocked on this object till the master thread
     * calls notify() on service request. Once request is serviced the
     * thread calls wait again for the next service request.
     */
    private Object signal = new Object();
    
    /**
     * Constructor for the <code>WorkerThread</code> class.
     */
    public WorkerThread(WorkerThreadPool poolPar)
    {
        super();
        pool = poolPar;
    }

    /**
     * Signal the thread to process a new message.
     * 
     * @param msgKeyPar message to be processed
     */
    public void service(MessageKey msgKeyPar)
    {
        // run() holds this monitor at all times except inside wait(), so this block can only enter
        // while the worker is waiting. That keeps msgKey from being replaced while a message is
        // being processed.
        synchronized (signal)
        {
            msgKey = msgKeyPar;
            signal.notify();
        }
    }
    
    /**
     * Terminate the thread
     */
    public void terminate()
    {
        // The flag is read only at the top of the loop, after a message has been processed; a
        // thread blocked in wait() keeps waiting until its next wakeup.
        terminate = true;
    }

    /**
     * Check whether this thread is used (serving) or not.
     * 
     * @return boolean value, true: is used; false: not used.
     */
    public boolean isInuse()
    {
        return inuse;
    }

    /**
     * Set the "inuse" flag to be true.
     */
    public void setInuse()
    {
        inuse = true;
    }

    /**
     * Set the "inuse" flag to be false.
     */
    public void clearInuse()
    {
        inuse = false;
    }

    /**
     * Real method defines what the thread is supposed to do.
     */
    public void run() 
    {
        // The monitor is held for the whole loop and released only during wait(), which is what
        // makes service() hand over one message at a time.
        synchronized (signal)
        {
            // loop to process messages, until meet terminate signal.
            while (!terminate)
            {
                try
                {
                    // Wait for the time that timer thread wakes it up to process
                    // messages, or if any exceptions happen 
                    signal.wait();
                } 
                catch (InterruptedException iex) 
                {
                    if (LOG.isTraceEnabled())
                    {
                        LOG.trace("Thread <" + getName() + "> got a task assigned.");
                    }
                    
                    Thread.interrupted(); // clear thread interrupted flag
                } catch (Throwable t) {
                    LOG.error("Caught exception when waiting for signal.", t);
                }

                // Errors from processing are logged and not rethrown, so the thread stays alive
                // and still goes back to the pool below.
                try
                {
                    // Process message.
                    AsyncHandler.processMessage(msgKey);
                } 
                catch (Throwable t)
                {
                    LOG.error("Caught exception when processing request.", t);
                }

                // Returning puts this thread at the tail of the idle list and clears its in-use
                // flag under the pool lock.
                try
                {
                    // After processing message, return the thread
                    pool.returnWorkerThread(this);
                } 
                catch (Throwable t)
                {
                    LOG.error("Encounter error when returning workthread to pool.");
                }
            }
        }
        // Reached only after the terminate flag has been seen at the top of the loop.
        if (LOG.isInfoEnabled())
        {
            LOG.info("Thread \"" + this.getName() + "\" was terminated.");
        }
    }
}

package com.jalvono.plmapi.service.async.sdk;

import com.jalvono.plmapi.service.async.AsyncException;
import com.jalvono.plmapi.service.async.AsyncService;
import com.jalvono.plmapi.service.async.AsyncServiceFactory;
import com.jalvono.plmapi.service.async.Config;
import com.jalvono.plmapi.service.async.MessageKey;

import java.util.List;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Worker task. Its run() method is invoked by Timer thread every specific
 * interval depending on configuration, and retrieve message requests
 * from database if there're any, and dispatch the messages to available
 * WorkerThread objects waiting to get signal to do work.
 * 
 */
public class AsyncTask extends TimerTask
{
    /**
     * Config values are in seconds; this converts them to the milliseconds the pool and the
     * message service take.
     */
    private static final int SEC_TO_MILLISEC = 1000;
    
    /**
     * Error Logger
     */
    private static final Log LOG = LogFactory.getLog(AsyncTask.class);

    /**
     * Contructor for AsyncTask class
     */
    public AsyncTask()
    {
        super();
    }

    /**
     * Do real job which the thread is supposed to do.
     */
    public void run() 
    {
        WorkerThread worker = null;
        try
        {
            // Get available worker thread, go to sleep if no worker thread
            // available after specific time.
            worker = getWorkerThread();
            // Returning before the query means no messages are fetched on a tick when none could
            // be dispatched.
            if (worker == null)
            {
                if (LOG.isTraceEnabled())
                {
                    LOG.trace("No worker thread available, go to sleep.");
                }
                return;
            }

            // Get pending messages from message queue.
            List msgs = getMessages();
            // A null list from the service is treated the same as an empty one.
            int msgNum = (msgs == null) ? 0 : msgs.size();
            if (LOG.isTraceEnabled())
            {
                LOG.trace("Retrieved " + msgNum + " messages from message queue.");
            }
            
            // Hand the first message to the worker already obtained.
            if (msgNum > 0)
            {
                // The worker taken before the query serves the first message, which is why the
                // loop below starts at index 1.
                MessageKey msgKey = (MessageKey)msgs.get(0);
                worker.service(msgKey);
            }
            else
            {
                // no message; return worker.
                WorkerThreadPool.getInstance().returnWorkerThread(worker);
            }

            // dispatch messages to worker threads.
            for (int i = 1; i < msgNum; i ++)
            {
                worker = getWorkerThread();
                // When the pool stays empty for the whole timeout, dispatching stops and the
                // remaining messages of this batch get no worker during this run.
                if (worker == null)
                {
                    return;
                }
                worker.service((MessageKey)msgs.get(i));
            }
        } 
        catch (Throwable t)
        {
            LOG.error("Encounter error in AsyncTask.", t);
            
            try
            {
                // Only a worker still marked in use is put back, so one already returned is not
                // added to the pool a second time.
                if (worker.isInuse())
                {
                    WorkerThreadPool.getInstance().returnWorkerThread(worker);
                }
            } catch (Throwable tr) {
                LOG.error("Encounter error when returning worker thread to thread pool.");
            }
        }
    }

    /**
     * Get available worker thread from <code>WorkerThreadPool</code>.
     * 
     * @return available worker thread, null if no worker thread available after
     *         waiting for the specific time defined in config file.
     */
    private WorkerThread getWorkerThread()
    {
        // Get worker thread from pool, waiting at most "thread.get.timeout" 
        // seconds, skip if no workerthread obtained.
        Config config = Config.getConfig();
        // With thread.get.timeout of 5 the pool waits at most 5000 ms; a value of 0 or less makes
        // it wait with no limit.
        WorkerThread worker = WorkerThreadPool.getInstance().getWorkerThread(SEC_TO_MILLISEC 
                * config.getPropertyInt("thread.get.timeout"));
        return worker;
    }

    /**
     * Get available messages from message queue. 
     * Maximum number of messages to return is defined in the config with key: message.process.count.
     * 
     * @return List of MessageKey.
     * 
     * @throws AsyncException Problem occurred when retrieving messages.
     */
    private List getMessages() throws AsyncException
    {
        // get config from Config file.
        Config config = Config.getConfig();
        
        // call method in AsyncService to get messages.
        AsyncService service = AsyncServiceFactory.getAsyncService();
                
        int count = config.getPropertyInt("message.process.count");
        // With message.process.timeout of 30 the service receives 30000.
        int timeout = SEC_TO_MILLISEC * config.getPropertyInt("message.process.timeout");
        int retry = config.getPropertyInt("message.retry.count");
        List msgs = service.getPendingMessageKeys(count, timeout, retry);
        
        return msgs;
    }
}

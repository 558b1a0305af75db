package com.jalvono.plmapi.service.async.sdk;

import com.jalvono.plmapi.service.async.Config;

import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bootstrap class used to kick off the AsyncTask thread, which a Timer thread.
 * The thread wake up every specific interval and retrieve message requests from 
 * databases if there're any, and dispatch the messages to worker threads in 
 * <code>WorkerThreadPool</code> to execute.
 * 
 * The interval and number of worker threads are configurable.
 */
public class Bootstrap
{
    /**
     * Multiplier from configured seconds to the milliseconds Timer expects.
     */
    private static final int SEC_MILLISEC = 1000;
    
    /**
     * Error Logger
     */
    private static final Log LOG = LogFactory.getLog(Bootstrap.class);

    /**
     * The flag to show that the service is launched or not.
     */
    private static boolean isLaunched = false;
    
    /**
     * Lock for synchronization
     */
    private static Object lock = new Object();

    /**
     * Prevent directly instantiate Bootstrap object.
     */
    private Bootstrap()
    {
        // do nothing
    }

    /**
     * Lauch AsyncService: create timer to wake up worker threads pirodically.
     */
    public static void launch()
    {
        // service is launched if the flag "isLaunched" is true.
        if (isLaunched)
        {
            // Checking before taking the lock lets repeated calls after launch return without
            // contending for it.
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Trying to start async service though it's already started.");
            }
            return;
        }
        
        // start the service; use synchronized block to launch the service.
        synchronized (lock)
        {
            // another thread may have launched the service meanwhile.
            if (isLaunched)
            {
                // This second check, made under the lock, keeps two racing callers from each
                // creating a pool and a timer.
                return;
            }
            try
            {
                // get config from config file
                Config conf = new Config();
                
                // initiate the thread pool
                int poolSize = conf.getPropertyInt("thread.pool.minsize");
                // The pool is filled before the timer is scheduled, since every AsyncTask run
                // takes workers from it.
                WorkerThreadPool.getInstance().init(poolSize);
    
                // create timer to wake up worker threads pirodically.
                new Timer().schedule(new AsyncTask(), 
                        SEC_MILLISEC * 10, 
                        SEC_MILLISEC * conf.getPropertyInt("thread.wakeup.interval"));
    
                // set launched flag
                isLaunched = true;
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Launched async service.");
                }
            } 
            catch (Exception ex)
            {
                // On failure the flag stays false, so a later launch() call tries again from the
                // start.
                LOG.error("Encounter error when launching async service.", ex);
            }
        }
    }
    
    /**
     * Indicate whether the service is launched or not.
     * 
     * @return boolean value: true: launched; false: not launched
     */
    public static boolean isLaunched()
    {
        return isLaunched;
    }
}

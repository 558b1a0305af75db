package com.jalvono.share.swing;

import com.jalvono.share.callable.CallableResult;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * Helpers for running code on the Swing event-dispatch thread.
 */
public final class SwingControl
{
    /** Not instantiable. */
    private SwingControl() {}

    /**
     * Whether the current thread is the Swing event-dispatch thread.
     */
    public static boolean isSwing()
    {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * Run a callable later on the event-dispatch thread.
     *
     * @param callable the code to run
     * @return the result to wait on; it holds the value or the exception of the call
     */
    public static <R> CallableResult<R> executeLater(Callable<R> callable)
    {
        // Returns without waiting. The call is always queued, even when made on the event-dispatch
        // thread, so it runs on a later turn.
        CallableResult<R> result = new CallableResult<R>();
        SwingUtilities.invokeLater(result.setter(callable));
        return result;
    }
}

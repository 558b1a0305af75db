package com.jalvono.share.concurrent;

/**
 * A task that returns a result and may throw an exception, for use with
 * {@link FutureResult#setter(SimpleCallable)}.
 */

public interface SimpleCallable<R>
{
   /**
    * Computes the result.
    *
    *@return the result.
    *@exception Exception if the result cannot be computed.
    */
   public R call() throws Exception;
}

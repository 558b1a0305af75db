package com.jalvono.share.callable;

import java.util.EventListener;

/**
 * The listener to a callable result.
 */
public
interface CallableResultListener<R>
  extends EventListener
{
  /**
   * Callback method when an asynchronous execution has finished.
   *
   * @param result the result of execution.
   */
  void finished(final CallableResult<R> result);
}

package com.jalvono.share.callable;

import com.jalvono.share.concurrent.FutureResult;
import com.jalvono.share.trace.Trace;

import java.lang.reflect.InvocationTargetException;

/**
 * <p>
 * A result of a {@link com.jalvono.share.callable.Callable} execution.
 * Note that a result can be either the Object or a Throwable.
 * </p>
 *
 * <p>
 * The user can decide to run a callable in background. Then, the callable
 * and a CallableResult correlate in order to hold the call result.
 * </p>
 */
public class CallableResult<R>
  extends FutureResult<R>
{

  // Attributes ----------------------------------------------------------------

  /**
   * The callable result listener.
   */
  private CallableResultListener<R> listener_;

  /**
   * The callable Object which produces this result.
   */
  private Callable<R> function_;

  // Construction/Destruction --------------------------------------------------

  /**
   * Constructor.
   */
  public
  CallableResult()
  {
    super();
  }

  // Business Methods ----------------------------------------------------------

  /**
   * Set the listener which will receive callback when result will be available.
   * There is only one listener possible for a call identifier.
   *
   * @param  listener  a listener
   */
  public
  void setListener(CallableResultListener<R> listener)
  {
    // The check and the assignment share one lock, so when two threads register at once only one
    // succeeds and the other gets IllegalStateException.
    synchronized (this) {
      if (listener_ != null) {
        throw new IllegalStateException("Only one listener allowed");
      }
      listener_ = listener;
    }

    // This runs outside the lock. If the result was already ready, the callback goes out now.
    // fireResult takes the listener and clears it, so only one of this path and the setter's
    // runnable delivers it.
    if ((listener != null) && isReady()) {
      // If a result is already available when the listener registers,
      // immediately send the callback
      fireResult();
    }
  }

  /**
   * Fire the call result to the listener.
   * <p>
   * Note: the listener is deleted before callback.
   * </p>
   */
  protected
  void fireResult()
  {
    // Get the listener
    CallableResultListener<R> l;
    // The listener is read and cleared under one lock. Even if fireResult runs from setListener
    // and from the setter runnable at the same time, the listener is called at most once.
    synchronized (this) {
      l = listener_;
      // Clear it so the listener is notified only once
      listener_ = null;
    }
    if (l != null) {

      // Call the listener for next move
      try {
        // The listener is called without holding this object's monitor, so it can take other locks
        // or call back into this result.
        l.finished(this);
      }
      catch (Throwable t) {
        // Whatever the listener throws is logged and swallowed, so the runnable that stored the
        // value finishes normally.
        Trace.errMsg(CallableResult.class, t);
        Trace.printStackTrace(CallableResult.class, t);
      }
    }
  }

  /**
   * Wait for the result and return it; a failure of the call is rethrown
   * as its original exception.
   *
   * @return the result value.
   */
  public R getResult()
    throws InterruptedException, Throwable
  {
    R value = null;
    try {
      value = super.get();
    }
    catch (InvocationTargetException exInvokeTarget) {
      // If get() reports the failure wrapped in an InvocationTargetException, the wrapped cause is
      // rethrown instead of the wrapper.
      throw exInvokeTarget.getTargetException();
    }

    return value;
  }

  /**
   * Returns the callable instance that generated this result.
   *
   * @return the callable instance that generated this result.
   */
  public
  Callable<? extends R> getCallable()
  {
    return function_;
  }

  /**
   * Return the runnable which can set the value in the result.
   * This runnable also notifies the listener when done.
   *
   * @param function the function which will be called to set the value
   * @param context  the context of the call
   * @param sMethod  the method name
   * @param arg      the argument for the method
   * @return the runnable
   */
  public
  Runnable setter(final Callable<R> function, final Object context,
                  final String sMethod, final Object arg)
  {
    // This is recorded when the runnable is created, not when it runs, so getCallable returns it
    // before execution; each later setter call replaces it.
    function_ = function;
    return new Runnable()
    {
      public
      void run()
      {
        try {
          CallableResult.this.set(
            function.call(context, sMethod, arg));
        }
        catch (Throwable ex) {
          // Throwable is caught, Errors included, so the result is always completed, with either a
          // value or an exception.
          trcMsg("Caught " + ex +
                 " while executing " + this + "\n");
          Trace.printStackTrace(function, ex);
          CallableResult.this.setException(ex);
        }
        // This is reached after either set or setException, so the listener hears of the outcome
        // whether the call succeeded or failed.
        CallableResult.this.fireResult();
      }
      public
      String toString()
      {
        return "command" +
               "[context=" + context +
               ", method=" + sMethod +
               ", arg=" + arg + "]";
      }
    };
  }

  /**
   * Print trace fatal message
   *
   * @param msg java.lang.String
   */
  protected
  void fatalMsg(String msg)
  {
    Trace.fatalMsg(CallableResult.this, msg);
  }

  /**
   * Print trace error message
   *
   * @param msg java.lang.String
   */
  protected
  void errMsg(String msg)
  {
    Trace.errMsg(CallableResult.this, msg);
  }

  /**
   * Print trace warning message
   *
   * @param msg java.lang.String
   */
  protected
  void warnMsg(String msg)
  {
    Trace.warnMsg(CallableResult.this, msg);
  }

  /**
   * Print trace info message
   *
   * @param msg java.lang.String
   */
  protected
  void infoMsg(String msg)
  {
    Trace.infoMsg(CallableResult.this, msg);
  }

  /**
   * Print trace message
   *
   * @param msg java.lang.String
   */
  protected
  void trcMsg(String msg)
  {
    Trace.trcMsg(CallableResult.this, msg);
  }

  /**
   * Print debugging message
   *
   * @param msg java.lang.String
   */
  protected
  void dbgMsg(String msg)
  {
    Trace.dbgMsg(CallableResult.this, msg);
  }
  /**
   * Print tracing enter message
   *
   * @param method java.lang.String
   * @param params java.lang.String
   */
  protected
  void enter(String method, String params)
  {
    Trace.enter(CallableResult.this, method, params);
  }

  /**
   * Print tracing leave message
   *
   * @param method java.lang.String
   * @param msg java.lang.String
   */
  protected
  void leave(String method, String msg)
  {
    Trace.leave(CallableResult.this, method, msg);
  }

  /**
   * Print tracing leaving message
   *
   * @param method java.lang.String
   * @param e java.lang.Exception
   */
  protected
  void leave(String method, Exception e)
  {
    Trace.leave(CallableResult.this, method, e);
  }

  /**
   * Is the object being traced?
   *
   * @return boolean
   */
  protected
  boolean isTraced()
  {
    return Trace.isTraced(CallableResult.this);
  }

  /**
   * Is the object being debugged?
   *
   * @return boolean
   */
  protected
  boolean isDebugged()
  {
    return Trace.isDebugged(CallableResult.this);
  }
}

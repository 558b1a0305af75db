package com.jalvono.eci;

import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableTypeEnum;
import com.jalvono.share.trace.Trace;

import java.util.concurrent.Callable;

/**
 * Abstract implementation for an {@link EciCallable}.
 */
public abstract 
class AbstractEciCallable 
extends Object
implements EciCallable
{

/**
 * Returns the calling convention for this call.
 * <p>
 * The default type is {@link EciCallableTypeEnum#ARGS_ECIPAR}. 
 * The type can be overridden by subclasses if required.
 *
 * @return the {@link EciCallableTypeEnum#ARGS_ECIPAR} calling convention.
 */
public 
CallableTypeEnum
getType()
{
  // Subclasses with another calling convention override this; otherwise callers always get
  // ARGS_ECIPAR.
  return EciCallableTypeEnum.ARGS_ECIPAR;
} /* getType */


/**
 * Executes the callable.
 * Manages thread names for the duration of the call.
 *
 * @param       context      the {@link EciServerConnection} to use for this call.
 * @param       function     the function for this call.
 * @param       par          the {@link EciPar} to operate on or with; may be null.
 *
 * @exception   CallableException
 *   if the execution fails.
 */
public final
EciPar
call(final Object context, final String function, final Object par)
throws CallableException
{
  final Thread currentThread = Thread.currentThread();
  final String oldThreadName = currentThread.getName();

  String restoreThreadName = null;
  // Only threads still carrying a default name such as Thread-7 are renamed, e.g. to Thread-7:
  // EciCallable-f. Threads with any other name keep it, such as pool-1-thread-1 from the Executors
  // default factory.
  if (oldThreadName.startsWith("Thread-"))
  {
    currentThread.setName(oldThreadName + ": EciCallable-" + function);
    /*
     * Only restore the name if we actually changed it.
     */
    restoreThreadName = oldThreadName;
  }

  EciPar retPar = null;
  try
  {
    // The casts are unchecked: a context that is not an EciServerConnection, or a par that is not
    // an EciPar, throws ClassCastException, and that is not converted below. A null par passes
    // through as null.
    retPar = callEci((EciServerConnection) context, function, (EciPar) par);
  }
  catch(CallException oExc)
  {
    // Only the message, details and return code carry over into the CallableException; the
    // CallException itself is not attached as cause.
    throw new CallableException(this, 
        oExc.getMessage(), oExc.getDetails(), oExc.getRC());
  }
  finally
  {
    // Runs on every exit, including runtime exceptions other than CallException, so a renamed
    // thread never keeps the function suffix. restoreThreadName is null when the name was left
    // alone.
    if (restoreThreadName != null)
    {
      currentThread.setName(restoreThreadName);
    }
  }

  return retPar;
} /* call */


/**
 * Creates a {@link java.util.concurrent.Callable} from
 * a EciCallable to handle a request.
 * <p>
 * The default implementation simply creates an anonymous Callable class
 * that calls the corresponding method {@link #call(Object,String,Object)}.
 *
 * @param       context      the {@link EciServerConnection} to use for this call.
 * @param       function     the function for this call.
 * @param       par          the {@link EciPar} to operate on or with; may be null.
 *
 * @return      the newly created {@link Callable}; never null.
 */
public
Callable<EciPar> 
convert(final Object context, final String function, final Object par)
{
  // This Callable goes through call(Object,String,Object), so thread renaming and the
  // CallException to CallableException conversion apply. The arguments are captured when convert
  // runs, not when the Callable runs.
  return new Callable<EciPar>() 
  {
    public EciPar call()
        throws Exception
    {
      return AbstractEciCallable.this.call(context, function, par);
    }
  };
} /* convert */


/**
 * Returns true if the function implemented by this call requires
 * interaction with the UI (Graphical User Interface).
 *
 * @return      true if the function requires GUI interaction, false otherwise.
 */
public
boolean
needsGui()
{
  return false;
}


/**
 * Returns true if EciCallables as a whole may interact
 * with the UI (Graphical User Interface).
 *
 * @return      true if GUI interaction is allowed, false otherwise.
 */
protected
boolean
guiAllowed()
{
  return true;
}


/**
 * Returns true if the function implemented by this call
 * should be executed asynchronously.
 *
 * @return      true if the function implemented by this call
 *   should be executed asynchronously, false otherwise.
 */
public
boolean
isAsynchronous()
{
  return false;
}


/**
 * Checks the ability to perform a GUI interaction.
 * If GUI is allowed, nothing is done.
 * If GUI is forbidden, a {@link CallException} is thrown.
 * 
 * Please note: this method is not automatically called by methods in this abstract class.
 * 
 * @see #guiAllowed()
 *  
 * @throws CallException
 *    if {@link #guiAllowed()} returns false
 */
protected
void
checkGui()
throws
CallException
{
  // Subclasses must call this themselves before GUI work. Since guiAllowed() returns true unless
  // overridden, it never throws by default.
  if(!guiAllowed()) {
    throw new CallException("Internal error", "GUI operation would block", 100);
  }
}


/**
 * Creates a {@link java.util.concurrent.Callable} from
 * a EciCallable to handle a request.
 * <p>
 * The default implementation simply creates an anonymous Callable class
 * that calls the corresponding method {@link #callEci(EciServerConnection,String,EciPar)}.
 *
 * @param       context      the {@link EciServerConnection} to use for this call.
 * @param       function     the function for this call.
 * @param       par          the {@link EciPar} to operate on or with; may be null.
 *
 * @return      the newly created {@link Callable}; never null.
 */
public
Callable<EciPar> 
convert(final EciServerConnection context, final String function, final EciPar par)
{
  // Unlike the Object overload, this Callable calls callEci directly: the thread is not renamed
  // and a CallException escapes unconverted. Which overload runs depends on the static argument
  // types at the call site.
  return new Callable<EciPar>() 
  {
    public EciPar call()
        throws Exception
    {
      return AbstractEciCallable.this.callEci(context, function, par);
    }
  };
} /* convert */


/**
 * Traces and prints a fatal message.
 *
 * @param       msg      the fatal message to print.
 */
protected
void
fatalMsg(String msg)
{
  Trace.fatalMsg(this, msg);
}


/**
 * Traces a error message.
 *
 * @param       msg      the error message to print.
 */
protected
void
errMsg(String msg)
{
  Trace.errMsg(this, msg);
}


/**
 * Traces a warning message.
 *
 * @param       msg      the warning message to print.
 */
protected
void
warnMsg(String msg)
{
  Trace.warnMsg(this, msg);
}


/**
 * Traces an informational message.
 *
 * @param       msg      the informational message to print.
 */
protected
void
infoMsg(String msg)
{
  Trace.infoMsg(this, msg);
}


/**
 * Traces a trace message.
 *
 * @param       msg      the trace message to print.
 */
protected
void
trcMsg(String msg)
{
  Trace.trcMsg(this, msg);
}


/**
 * Traces a debug message.
 *
 * @param       msg      the debug message to print.
 */
protected
void
dbgMsg(String msg)
{
  Trace.dbgMsg(this, msg);
}


/**
 * Traces a "Enter method <name>" message.
 *
 * @param       method     the method name.
 * @param       params     the parameter string.
 */
protected
void
enter(String method, String params)
{
  Trace.enter(this, method, params);
}


/**
 * Traces a "Leaving method <name>" message.
 *
 * @param       method     the method name.
 * @param       msg        the return message.
 */
protected
void
leave(String method, String msg)
{
  Trace.leave(this, method, msg);
}


/**
 * Traces a "Leaving method <name> with exception" message.
 *
 * @param       method     the method name.
 * @param       e          the caught exception.
 */
protected
void
leave(String method, Exception e)
{
  Trace.leave(this, method, e);
}


/**
 * Returns true if application is traced.
 *
 * @return      true if application is traced, false otherwise.
 */
protected
boolean
isTraced()
{
  return Trace.isTraced(this);
}


/**
 * Returns true if application is debugged.
 *
 * @return      true if application is debugged, false otherwise.
 */
protected
boolean
isDebugged()
{
  return Trace.isDebugged(this);
}


}

package com.jalvono.eci;

import com.jalvono.share.callable.CallableException;
import com.jalvono.share.callable.CallableResult;
import com.jalvono.share.callable.DefaultCallableManager;
import com.jalvono.share.trace.Trace;

import java.util.concurrent.Executor;

/**
 * Default implementation for an Eci Callable Manager.
 *
 * @see         EciCallableManager
 */
public
class DefaultEciCallableManager
extends DefaultCallableManager<EciPar>
implements EciCallableManager
{


  /**
   * Creates the DefaultEciCallableManager.
   */
  public
  DefaultEciCallableManager()
  {
    super();
  }

  /**
   * Creates the DefaultEciCallableManager.
   */
  public
  DefaultEciCallableManager(Executor executor)
  {
    super(executor);
  }


/********************************************************************
*
**   Methods from CallableManager Interface
***********************************************************************
*/

/**
 * Calls a function; delegates to {@link #callEci(EciServerConnection,String,EciPar)}.
 *
 * @param  context  the {@link EciServerConnection} to run the function on.
 * @param  method  the function name of the function to run.
 * @param  arg  the {@link EciPar} parameter for the function, null for no parameter.
 *
 * @return      the result of the function call.
 *
 * @exception   CallableException
 *   may be thrown to indicate that the function failed on execution.
 */
public final
EciPar
call(Object context, String method, Object arg)
throws CallableException
{
  // Unchecked casts: arguments of other types throw ClassCastException, while null arguments pass
  // through.
  return callEci((EciServerConnection) context, method, (EciPar) arg);
}


/**
 * Executes a function; delegates to {@link #executeEci(EciServerConnection,String,EciPar)}.
 *
 * @param  context  the {@link EciServerConnection} to run the function on.
 * @param  method  the function name of the function to run.
 * @param  arg  the {@link EciPar} parameter for the function, null for no parameter.
 *
 * @return      the result for the execution.
 */
public final
CallableResult<EciPar>
execute(Object context, String method, Object arg)
{
  return executeEci((EciServerConnection) context, method, (EciPar) arg);
}


  /**
   * Executes a ECI function.
   *
   * @param       con       the ECI connection to run the function on.
   * @param       function  the function name of the function to run.
   * @param       par       the single parameter for tthe function; null for no parameter.
   *
   * @return      the ECI result for the execution. 
   */
public
EciCallableResult
executeEci(EciServerConnection con, String function, EciPar par)
{
  // The superclass fills the EciCallableResult passed in; the cast holds as long as it returns
  // that same object.
  return (EciCallableResult) super.execute(con, function, par, new EciCallableResult());
}


/**
 * Executes a ECI function.
 *
 * @param  con  the ECI connection to run the function on.
 * @param  function  the function name of the function to run.
 * @param  par  the single parameter for tthe function, null for no parameter.
 *
 * @return      the ECI result of the function call.
 *
 * @exception   CallException
 *   may be thrown to indicate that the function failed on execution.
 */
public
EciPar
callEci(EciServerConnection con, String function, EciPar par)
throws CallException
{
  boolean    isTraced = Trace.isTraced(this);
  EciPar  oRetPar  = null;  // return value of ECI...

  if(isTraced)
  {
    enter("call", "function=" + function + ", par=\n" + par);
  }

  // Functions are looked up by name; null means no EciCallable is registered under it.
  final EciCallable call = (EciCallable) lookup(function, EciCallable.class);

  if(call == null)
  {
    // Return code 100 marks an unknown function. The exit is recorded before throwing, independent
    // of isTraced.
    final CallException x = new CallException("No such function: "+function, 100);
    leave("call", x);
    throw x;
  }

  // Exceptions from the callable propagate unchanged and without a leave trace; the four-argument
  // overload, which adds that trace, is not used here.
  oRetPar = call.callEci(con, function, par);

  if (isTraced)
  {
    leave("call","retPar=\n" + oRetPar);
  }

  return oRetPar;

}



  /**
   * Executes a ECI function, catches all exceptions.
   *
   * @param       con      The ECI connection to run the function on.
   * @param       function The function name of the function to run.
   * @param       par      The single parameter for the function, null for no parameter.
   * @param       call     The ECI callable. Not null.
   *
   * @exception   CallException
   *   if the function failed on execution.
   *
   * @return      The optional return value of the function.
   */
protected
EciPar
callEci(EciServerConnection con, String function, EciPar par, EciCallable call)
throws CallException 
{
  EciPar  oRetPar  = null;  // return value of ECI...

  // Since we also catch CallExceptions, we should trace them too.

  try
  {
    oRetPar = call.callEci(con, function, par);
  }
  catch (CallException x)
  {
    // A CallException from the callable is traced and rethrown unchanged.
    leave("call", x);
    throw x;
  }
  catch(Throwable t)
  {
    // Any other Throwable, Errors included, becomes a CallException carrying only its message. The
    // original is printed to the trace but not attached as cause.
    final CallException x = new CallException("Caught exception "+t.getMessage());
    leave("call", x);
    Trace.printStackTrace(this, t);
    throw x;
  }

  return oRetPar;
}


/**
 * Get RCS ID.
 *
 * @return      RCS ID of this class.
 */
public
String
getRCSId()
{
  return getClassRCSId();
}


/**
 * Get class RCS ID.
 *
 * @return      RCS ID of this class.
 */
public static
String
getClassRCSId()
{
  return "$Id: DefaultEciCallableManager.java,v 34.7 2007/02/23 14:46:56 dev1 Exp $";
}

}

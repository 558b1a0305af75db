package com.jalvono.eci;

import com.jalvono.share.lang.AbstractDetailedRuntimeException;
import com.jalvono.share.lang.DetailedException;
import com.jalvono.share.trace.Trace;

/**
 * If the connection fails to be established and cannot be recovered a connection
 * exception will be thrown signaling this error to the UI application.
 * These exceptions are runtime exceptions and would normally result
 * in a an application thread abort and propagation up the call stack.
 */

public
class ConnectionException 
extends AbstractDetailedRuntimeException
{

/*******************************************************************
*
**   Constructor
***********************************************************************
*/


  /**
   * Create an exception with text of braking and error code.
   * Trace the creation.
   *
   * @param       reason     Reason of Connection failure.
   * @param       details    Details for this condition as a single, formatted message or null.
   * @param       errCode    Error code.
   */
public
ConnectionException(String reason, String details, int errCode)
{
  super(reason, details, errCode);
  Trace.trcMsg( this, "ConnectionException(reason=" + reason + ", errCode=" + errCode + ")");
}


  /**
   * Create an exception with text of braking and error code.
   * Trace the creation.
   *
   * @param       reason     Reason of Connection failure.
   * @param       errCode    Error code.
   */
public
ConnectionException(String reason, int errCode)
{
  super(reason, errCode);
  Trace.trcMsg( this, "ConnectionException(reason=" + reason + ", errCode=" + errCode + ")");
}


  /**
   * Create an exception with text of braking and causing exception.
   * Same as {@link #ConnectionException(String, Throwable)}.
   *
   * @param       reason        Reason of Connection failure.
   * @param       e             Original current exception.
   */
public
ConnectionException(String reason, Exception e)
{
  // The cast selects the Throwable constructor. Without it, this(reason, e) would resolve to this
  // constructor itself, which is recursive and does not compile.
  this(reason, (Throwable)e);
}


  /**
   * Create an exception with text of braking and causing exception.
   * Trace the creation.
   *
   * @param       reason     Reason of Connection failure.
   * @param       e          Original causing exception.
   */
public
ConnectionException(String reason, Throwable e)
{
  super(reason, e);
  // Details are copied from a DetailedException cause so they survive the wrapping. For any other
  // cause the details stay as the base class sets them.
  if (e instanceof DetailedException) {
    setDetails(((DetailedException)e).getDetails());
  }
  // The trace shows the cause's toString, not the copied details.
  Trace.trcMsg( this, "ConnectionException(reason=" + reason + ", orgException=" + e + ")");
}


  /**
   * Create an exception with text of braking.
   * Trace the creation.
   *
   * @param       reason     Reason of Connection failure.
   */
public
ConnectionException(String reason)
{
  super(reason);
  Trace.trcMsg( this, "ConnectionException(reason=" + reason + ")");
}


  /**
   * Create an exception with the text "Connection failed".
   */
public
ConnectionException()
{
  // Unlike the other constructors, this one writes no trace message.
  super("Connection failed");
}


  /**
   * For debugging porpose.
   *
   * @return      the default string, followed by the cause if there is one.
   */
public
String
toString()
{
  // The cause is appended in brackets only when one exists, so the nested message appears once in
  // logs.
  return getCause() == null ? super.toString() : super.toString() + "[" + getCause() + "]";
}


/**
 * @return    Error code.
 */
public
int
getErrCode()
{
  // The error code is whatever RC the base class holds from the chosen constructor.
  return getRC();
}


/**
 * @return    Original causing exception.
 */
public
Exception
getOriginalException()
{
  // This returns null when there is no cause, or when the cause is an Error or another Throwable
  // that is not an Exception.
  return getCause() instanceof Exception ? (Exception)getCause() : null;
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
  return "$Id: ConnectionException.java,v 34.7 2007/04/17 15:06:53 dev2 Exp $";
}

}

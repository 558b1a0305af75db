package com.jalvono.eci;

import com.jalvono.share.callable.CallableException;
import com.jalvono.share.lang.AbstractDetailedRuntimeException;
import com.jalvono.share.trace.Trace;

/**
 * CallException is low-level exception used by method
 * implementers for an ECI call.
 */
public
class CallException
extends AbstractDetailedRuntimeException
{

/**
 stands for information. It is not an exception by definition. */
static public final char TYPE_INFORMATION = 'I'; 
/**
 stands for warning -- it is an warning.
 <pre>OBSOLETE.
 No longer used. Use exceptions.</pre> */
static public final char TYPE_WARNING     = 'W' ; 
/**
 stands for error -- it is an exception. 
 <pre>OBSOLETE.
 No longer used. Use exceptions.</pre> */
static public final char TYPE_ERROR       = 'E' ;

/**
 * contains the type.
 * <pre>OBSOLETE.
 * No longer used. Use exceptions.</pre> */
private char theType     = TYPE_ERROR;


/**
 * Creates a {@link CallException} representing a failed function call.
 * 
 * @param       sReason    the reason of the exception.
 * @param       sDetails   the details of the exception as a single, formated message or null.
 * @param       iRc        the return code for the exception.
 * @param       cause      the original cause of the exception; may be null.
 */
public
CallException(String sReason, String sDetails, int iRc, Throwable cause)
{
  // Details are passed as null and set only after the trace line, through setDetails. Every
  // constructor that takes details ends up here.
  super(sReason, null, iRc, cause);

  // Only constructors that chain here emit this trace line. Those built from a reason, return code
  // or cause alone go straight to the superclass and trace nothing.
  Trace.trcMsg(this, "CallException(reason=" + sReason + ", details=" + sDetails + ", rc=" + iRc + ")\n");

  setDetails(sDetails);
} /* CallException */


/**
 * Creates a {@link CallException} representing a failed function call.
 * 
 * @param       sReason    the reason of the exception.
 * @param       sDetails   the details of the exception as a single, formated message or null.
 * @param       iRc        the return code for the exception.
 */
public
CallException(String sReason, String sDetails, int iRc)
{
  this(sReason, sDetails, iRc, null);
}


/**
 * Creates a {@link CallException} representing a failed function call.
 * 
 * @param       sReason    the reason of the exception.
 * @param       iRc        the return code for the exception.
 */
public
CallException(String sReason, int iRc)
{
  super(sReason, iRc);
} /* CallException */

/**
 * Creates a {@link CallException} representing a failed function call
 * with return code {@link Integer#MIN_VALUE}.
 * 
 * @param       sReason    the reason of the exception.
 * @param       sDetails   the details of the exception as a single, formated message or null.
 */
public
CallException(String sReason, String sDetails)
{
  // Without a return code, Integer.MIN_VALUE is used; through the chain this form also emits the
  // trace line.
  this(sReason, sDetails, Integer.MIN_VALUE);
}

/**
 * Creates a {@link CallException} representing a failed function call.
 * 
 * @param       sReason    the reason of the exception.
 */
public
CallException(String sReason)
{
  super(sReason);
} /* CallException */

/**
 * Creates a {@link CallException} representing a failed function call.
 * 
 * @param       sReason    the reason of the exception.
 * @param       iRc        the return code for the exception.
 * @param       cause      the original cause of the exception; may be null.
 */
public
CallException(String sReason, int iRc, Throwable cause)
{
  super(sReason, null, iRc, cause);
} /* CallException */

/**
 * Creates a {@link CallException} representing a failed function call
 * with return code {@link Integer#MIN_VALUE}.
 * 
 * @param       sReason    the reason of the exception.
 * @param       sDetails   the details of the exception as a single, formated message or null.
 * @param       cause      the original cause of the exception; may be null.
 */
public
CallException(String sReason, String sDetails, Throwable cause)
{
  this(sReason, sDetails, Integer.MIN_VALUE, cause);
}

/**
 * Creates a {@link CallException} representing a failed function call.
 * 
 * @param       sReason    the reason of the exception.
 * @param       cause      the original cause of the exception; may be null.
 */
public
CallException(String sReason, Throwable cause)
{
  super(sReason, cause);
} /* CallException */
    

/**
 * Creates a {@link CallException} representing a failed function call.
 */
public
CallException()
{
  super("Call failed");
} /* CallException */


/**
 * Creates an exception object from a callable object exception.
 *
 * @param       e        the exception to convert.
 */
public
CallException(CallableException e)
{
  // Copies the localized message, details and return code, and keeps the CallableException as
  // cause so its stack trace stays reachable.
  this(e.getLocalizedMessage(), e.getDetails(), e.getRC(), e);
}


/**
 * Get type of exception.
 *
 * @return      type of exception.
 *
 * @deprecated 
 *   Implement a subclass for any requirement other than
 *   simply error.
 */
@Deprecated
public
char
getType()
{
  // Nothing in this class assigns theType, so this always returns TYPE_ERROR.
  return theType;
} /* getType */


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
  return "$Id: CallException.java,v 34.10 2007/05/11 12:33:58 dev1 Exp $";
}

}

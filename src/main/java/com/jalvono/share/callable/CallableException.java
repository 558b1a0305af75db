package com.jalvono.share.callable;

import com.jalvono.share.lang.AbstractDetailedRuntimeException;
import com.jalvono.share.trace.Trace;

/**
 * A CallableException is thrown when a {@link Callable} cannot be found or
 * its call fails. It carries a return code and an optional details string.
 */

public class CallableException extends AbstractDetailedRuntimeException
{
   /**
    * Creates a CallableException with an unknown return code.
    *
    *@param  call the callable that failed; may be null.
    *@param  sReason the reason of the exception.
    */
   public CallableException(Callable<?> call, String sReason)
   {
      // Passes NO_RC as the return code and no details.
      this(call, sReason, null, NO_RC);
   }

   /**
    * Creates a CallableException.
    *
    *@param  call the callable that failed; may be null.
    *@param  sReason the reason of the exception.
    *@param  iRc the return code.
    */
   public CallableException(Callable<?> call, String sReason, int iRc)
   {
      this(call, sReason, null, iRc);
   }

   /**
    * Creates a CallableException.
    *
    *@param  call the callable that failed; may be null.
    *@param  sReason the reason of the exception.
    *@param  sDetails the details of the exception or null.
    *@param  iRc the return code.
    */
   public CallableException(Callable<?> call, String sReason, String sDetails, int iRc)
   {
      super(sReason, sDetails, iRc);
      // Every construction is traced, even if the exception is never thrown. The callable may be
      // null, so its name is read only when present.
      Trace.trcMsg(this, "CallableException(callable=" + (call == null ? null : call.getName())
                   + ", reason=" + sReason + ", rc=" + iRc + ")\n");
   }

   /**
    * Gets the RCS Id
    */
   public String getRCSId()
   {
      return getClassRCSId();
   }

   /**
    * Gets the RCS Id of this class
    */
   public static String getClassRCSId()
   {
      return "$Id: CallableException.java $";
   }
}

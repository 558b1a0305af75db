package com.jalvono.share.lang;

/**
 * The superclass of any specific runtime exceptions. This adds a return code (rc) and detail message and
 * overrides the toString method to include the return code in the exception message.
 * A detail string can also be provided, that can be displayed instead of the basic stack trace.
 */
public abstract class AbstractDetailedRuntimeException extends RuntimeException implements DetailedException 
{
  // The return code or Integer.MIN_VALUE is if one hasn't been specified.
  // It can be negative and still have more than one digit making the default value have to be the worst case.
  private int IRc = NO_RC;
  private String SDetails;
  
  /**
   * Constructs an exception with a reason, details string, code and cause defined.
   * 
   */
  protected AbstractDetailedRuntimeException(String sReason, String sDetails, int iRc, Throwable cause) 
  {
    super(sReason, cause);
    // Going through setDetails turns a null into an empty string. A subclass that overrides
    // setDetails is called here, before its own field initialisers have run.
    setDetails(sDetails);
    IRc = iRc;
  }
  
  /**
   * Constructs an exception with a reason, details string and code defined.
   * 
   */
  protected AbstractDetailedRuntimeException(String sReason, String sDetails, int iRc) 
  {
    this(sReason, sDetails, iRc, (Throwable)null);
  }
  
  /**
   * Constructs an exception with a reason and code defined.
   * 
   */
  protected AbstractDetailedRuntimeException(String sReason, int iRc) 
  {
    this(sReason, (String)null, iRc);
  }

  /**
   * Constructs an exception with a reason, cause and unknown code defined.
   * 
   */
  protected AbstractDetailedRuntimeException(String sReason, Throwable cause) 
  {
    this(sReason, (String)null, NO_RC, cause);
  }

  /**
   * Constructs an exception with a cause and unknown code defined.
   * 
   */
  protected AbstractDetailedRuntimeException(Throwable cause) 
  {
    this("Unknown reason", (String)null, NO_RC, cause);
  }

  /**
   * Constructs an exception with a reason and unknown code defined.
   * 
   */
  protected AbstractDetailedRuntimeException(String sReason) 
  {
    this(sReason, NO_RC);
  }

  /**
   * Constructs an exception with an unknown reason and unknown code defined.
   * 
   */
  protected AbstractDetailedRuntimeException() 
  {
    this("Unknown reason", NO_RC);
  }
  
  /**
   * @implements DetailedException#getRC()
   */
  public int getRC() 
  {
    return( IRc );
  }

  /**
   * Returns the localised message, working out from the details string or the info specified in the super class.
   * 
   */
  public String getLocalizedMessage() 
  {
    // When details exist they replace the reason here and therefore also in toString, which reads
    // this message.
    return( hasDetails() ? getDetails() : super.getLocalizedMessage() );
  }  
  
  /**
   * @implements DetailedException#getDetails()
   */
  public String getDetails() 
  {
    return( SDetails );
  }
  
  /**
   * Set the error details.
   */
  protected void setDetails(String sDetails) 
  {
    // Null is normalised to an empty string, so getDetails on this class never returns null.
    SDetails = (sDetails == null ? "" : sDetails);
  }

  /**
   * Check if a details string is specified. 
   * @implements DetailedException#hasDetails()
   */
  public boolean hasDetails() 
  {
    return( (SDetails == null || SDetails.length() <= 0) ? false : true );
  }

  /**
   * Overridden from Throwable, includes the error code in the exception message.
   */
  public String toString() 
  {
    String sResult = null;
    
    // NO_RC is Integer.MIN_VALUE, so a genuine code of that value prints with no "[err=...]"
    // suffix.
    if( IRc != NO_RC )
    {
      StringBuffer buf = new StringBuffer();
      buf.append(super.toString());
      buf.append(" [err=");
      buf.append(IRc);
      buf.append("]");

      sResult = buf.toString();
    }
    else
    {
      sResult = super.toString();
    }
    
    return( sResult );
    }

  }

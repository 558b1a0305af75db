package com.jalvono.share.lang;

/**
 * The superclass of any specific checked exceptions. This adds a return code (rc) and detail message and
 * overrides the toString method to include the return code in the exception message.
 * A detail string can also be provided, that can be displayed instead of the basic stack trace.
 */
public abstract class AbstractDetailedException extends Exception implements DetailedException {

  // The return code or Integer.MIN_VALUE is if one hasn't been specified.
  // It can be negative and still have more than one digit making the default value have to be the worst case.
  private int theRC = DetailedException.NO_RC;
  private String theDetails;
  
  
  /**
   * Constructs an exception with a reason, details string, code and cause defined.
   * 
   */
  protected AbstractDetailedException(String reason, String details, int rc, Throwable cause) {
      
    // The reason goes to the super class for it to manage.
    super(reason, cause);

    // Null details are stored as an empty string, so after construction getDetails never returns
    // null and hasDetails is false.
    theDetails = (details == null ? "" : details);
    theRC = rc;
    
  }
  
  
  /**
   * Constructs an exception with a reason, details string and code defined.
   * 
   */
  protected AbstractDetailedException(String reason, String details, int rc) {
    this(reason, details, rc, (Throwable)null);
  }
  
  /**
   * Constructs an exception with a reason and code defined.
   * 
   */
  protected AbstractDetailedException(String reason, int rc) {
    this(reason, (String)null, rc);
  }

  /**
   * Constructs an exception with a reason and unknown code defined.
   * 
   */
  protected AbstractDetailedException(String reason) {
    this(reason, DetailedException.NO_RC);
  }

  /**
   * Constructs an exception with an unknown reason and unknown code defined.
   * 
   */
  protected AbstractDetailedException() {
    this("Unknown reason", DetailedException.NO_RC);
  }
  
  /**
   * Constructs an exception with reason, cause and unknown code defined.
   * 
   */
  protected AbstractDetailedException(String reason, Throwable cause) {
    this(reason, (String)null, DetailedException.NO_RC, cause);
  }
  
  /**
   * Constructs an exception with cause and unknown code defined.
   * 
   */
  protected AbstractDetailedException(Throwable cause) {
    this("Unknown reason", (String)null, DetailedException.NO_RC, cause);
  }
  
  
  /**
   * @implements DetailedException#getRC()
   */
  public int getRC() {
    return( theRC );
  }

  /**
   * @implements DetailedException#getDetails()
   */
  public String getDetails() {
    return( theDetails );
  }
  
  /**
   * Check if a details string is specified. 
   * @implements DetailedException#hasDetails()
   */
  public boolean hasDetails() {
    // Null and empty both count as no details. setDetails stores its argument as given, so a null
    // can reach this check.
    return( (theDetails == null || theDetails.length() <= 0) ? false : true );
    }

  /**
   * Set the error details.
   */
  protected void setDetails(String details) {
    // Unlike the constructor, null is kept as null here. hasDetails still treats it as no details.
    theDetails = details;
  }

  /**
   * Overridden from Throwable, includes the error code in the exception message.
   */
  public String toString() {
    String result;
    
    // NO_RC is Integer.MIN_VALUE, so a real code of that value is printed without the suffix. With
    // rc 42 the text reads "<class>: <message> [err=42]".
    if (theRC != DetailedException.NO_RC) {

      StringBuffer buf = new StringBuffer();
      buf.append(super.toString());
      buf.append(" [err=");
      buf.append(theRC);
      buf.append("]");

      result = buf.toString();
      } else {
      result = super.toString();
      }
    return( result );
    }

  /**
   * Returns the localised message, working out from the details string or the info specified in the super class.
   * 
   */
  public String getLocalizedMessage() {
    // Throwable.toString builds its text from getLocalizedMessage, so when details exist they
    // replace the reason in toString as well.
    return( hasDetails() ? getDetails() : super.getLocalizedMessage() );
    }  


  /**
   * Returns the RCS id of this class.
   */
  public String getRCSId() {
    return( getClassRCSId() );
    }
  

  // This is the RCS Id, which will be inserted with the repository filename.
  public static String getClassRCSId() {
    return( "$Id: AbstractDetailedException.java,v 34.3 2007/09/10 09:48:18 dev Exp $" );
    }
  }

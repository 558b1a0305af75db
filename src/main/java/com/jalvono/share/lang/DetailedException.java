package com.jalvono.share.lang;

/**
 * The interface used for exceptions that wish to provide more detailed information, such as an integer error code.
 */
public interface DetailedException 
{
  /** The value used when no return code is provided */
  int NO_RC = Integer.MIN_VALUE;
  
  /**
   * Get the return code provided. This can be in the range Integer.MIN_VALUE (0x80000000) to Integer.MAX_VALUE (0x7FFFFFFF).
   *
   * @return the return code provided with the exception, or DetailedException.NO_RC
   */
  public int getRC();
  
  
  /**
   * Get the detail string provided. This could be used to provide a localised message for the cause of the exception. 
   *
   * @return the details given with the exception
   */
  public String getDetails();
  
  
  /**
   * Return true
   * if a details string is provided. 
   *
   * @return true if details have been specified.
   */
  public boolean hasDetails();




}

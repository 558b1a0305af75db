package com.jalvono.plmapi.ext;

/**
 * Exception raised by the PLM API extension mechanism.
 */
public class PlmApiExtensionException extends Exception 
{

  /**
   * Kept fixed so serialized instances stay compatible with this class.
   */
  private static final long serialVersionUID = -968272970223218035L;

  /**
   * Standard Constructor.
   * @param aMessage The Exception Message.
   */
  public PlmApiExtensionException(String aMessage)
  {
  	super(aMessage);
  }
  
  /**
   * Standard Constructor.
   * @param aMessage The Exception Message.
   * @param aCause the source exception.
   */
  public PlmApiExtensionException(String aMessage, Throwable aCause)
  {
  	super(aMessage, aCause);
  }
}

package com.jalvono.share.lang;

/**
 * An exception from the operations in the ClassHelper.
 */
public class ClassHelperException 
  extends Exception 
{
  /**
   * Create an empty exception for this type.
   *
   */
  public ClassHelperException()
  {
    // With no message and no cause, getMessage returns null.
    super();
    }

  /**
   * Create an exception with a message.
   * 
   * @param msg The message for the exception.
   */
  public ClassHelperException(String msg) 
  {
    super(msg);
    }

  /**
   * Create an exception with a message and a cause throwable
   * @param msg The message for the exception.
   * @param cause The cause of the exception.
   */
  public ClassHelperException(String msg, Throwable cause) 
  {
    super(msg, cause);
    }

  /**
   * Create an exception wrapping a cause throwable
   * @param cause The cause of the exception.
   */
  public ClassHelperException(Throwable cause) 
  {
    // Throwable sets the message to cause.toString(), for example
    // "java.lang.ClassNotFoundException: com.foo.Bar".
    super(cause);
    }


}

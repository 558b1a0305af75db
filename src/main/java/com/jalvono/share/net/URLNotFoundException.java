package com.jalvono.share.net;

/**
 * This exception is thrown when a URL could not be located. The message names
 * the URL which was not found.
 */
public class URLNotFoundException extends RuntimeException
{
   /**
    * Prefix of the message, which allows searching on a string when it occurs
    * in an error log.
    */
   private static final String MESSAGE = "URL not found: ";

   /**
    * This constructor creates the exception based upon the URL which was not
    * found.
    */
   public URLNotFoundException(String url)
   {
      // The message is the prefix plus the name, e.g. "URL not found: a.xml". A null name gives
      // "URL not found: null".
      super(MESSAGE + url);
   }

   /**
    * This constructor creates the exception based upon the URL which was not
    * found and the cause.
    */
   public URLNotFoundException(String url, Throwable t)
   {
      super(MESSAGE + url, t);
   }
}

package com.jalvono.share.io;

import java.io.File;

/**
* Filters files using the extension
*/
public class ExtensionFileFilter implements SmartFileFilter
{
   private String extension;


   /**
    * Default constructor
    * 
    * @param extension The extension to filter
    */
   public ExtensionFileFilter (String extension)
   {
      this.extension = extension;
   }


   /**
    * determines wether to accept the file or not
    * 
    * @param pathname The file
    * @return true if accepted otherwise false
    */
   public boolean accept (File pathname)
   {
      // The directory is passed along but never inspected, so a null parent does no harm.
      return accept (pathname.getParentFile (), FileHelper.getFilename (pathname));
   }


   /**
    * determines wether to accept the file or not
    * 
    * @param dir      The directory
    * @param name     The filename
    * @return         true if accepted otherwise false
    */
   public boolean accept (File dir, String name)
   {
      // Case-sensitive suffix match with a dot prepended: extension "txt" accepts "a.txt" but not
      // "a.TXT" or "atxt".
      return name.endsWith (new StringBuffer ().append (".").append (extension).toString ());
   }
}

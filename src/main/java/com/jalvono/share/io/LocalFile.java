package com.jalvono.share.io;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;

import java.io.File;
import java.net.URL;

/**
* Methods to read from a file in a handy way.
*/
public final class LocalFile
{

   /**
    * Private constructor
    */
   private LocalFile ()
   {
   }
    
    
   /**
    * Searches a file, preferring its "_local" variant
    * 
    * @param path       The path prefix
    * @param name       The file basename (without '.' and extension) 
    * @param extension  The extension of the file (without '.')
    * @return The url
    * @throws LocalFileException if the file can't be found as local
    *                            or as standard file
    */
   public static URL get (String path, String name, String extension) throws LocalFileException
   {
      // A null extension means no suffix at all, not a trailing dot. Example: ("conf", "app",
      // "xml") tries "app_local.xml" under conf first, then "app.xml".
      String suffix   = (null == extension) ? "" : "." + extension;
      String fileName = FileHelper.appendPath (path, new StringBuffer ()
         .append (name)
         .append ("_local")
         .append (suffix)
         .toString ());
      
      URL result = URLHelper.search (fileName);
      if (null == result)
      {
         fileName = FileHelper.appendPath (path, new StringBuffer ()
            .append (name)
            .append (suffix)
            .toString ());
         
         result = URLHelper.search (fileName);
         if (null == result)
         {
            // The exception names the standard file, which is the last one searched.
            throw new LocalFileException (fileName);
         }
      }
      
      return result;
   }
    
    
   /**
    * Searches a file, preferring its "_local" variant
    * 
    * @param fileName   The file name
    * @return The url
    * @throws LocalFileException if the file can't be found as local
    *                            or as standard file
    */
   public static URL get (String fileName) throws LocalFileException
   {
      String path       = null;
      String name       = null;
      String extension  = null;
      
      String rest       = fileName;
      
      // Splits at the last '.', so "conf/app.tar.gz" gives extension "gz" and name "app.tar". A
      // null fileName throws NullPointerException, which getSafe does not catch.
      int pos           = rest.lastIndexOf ('.');
      if (0 <= pos)
      {
         extension      = rest.substring (pos+1);
         rest           = rest.substring (0, pos);
      }
      // The platform separator is tried first and '/' only when it is absent. Example:
      // "conf/app.xml" gives path "conf" and name "app".
      pos               = rest.lastIndexOf (File.separatorChar);
      if (0 > pos)
      {
         pos            = rest.lastIndexOf ('/');
      }
      if (0 <= pos)
      {
         name           = rest.substring (pos+1);
         path           = rest.substring (0, pos);
         // Keeps a root separator as the path, so "/app.xml" is searched under "/" rather than
         // under an empty path.
         char pathChar  = rest.charAt (0);
         if (StringHelper.isEmpty (path) && FileHelper.isFileSeparator (pathChar))
         {
            path        = rest.substring (0, 1);
         }
      }
      else
      {
         // A bare name gets an empty path, not null.
         path           = "";
         name           = rest;
      }
        
      return get (path, name, extension);
   }
    
    
   /**
    * Searches a file, preferring its "_local" variant
    * 
    * @param fileName   The file name
    * @return The url, or null if not found
    */
   public static URL getSafe (String fileName)
   {
      try
      {
         // Only LocalFileException becomes null. Other runtime exceptions propagate.
         return get (fileName);
      }
      catch (LocalFileException e)
      {
         return null;
      }
   }
}

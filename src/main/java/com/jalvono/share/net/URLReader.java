package com.jalvono.share.net;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * An InputStreamReader over the stream of a URL, opened in one step.
 */
public class URLReader extends InputStreamReader
{
   /**
    * Opens the given URL and prepares the URLReader for stream reading.
    */
   public URLReader(URL url) throws IOException
   {
      // Decodes with the platform default charset. If opening fails, no reader is created.
      super(url.openStream());
   }

   /**
    * Opens the URL given as a string and prepares the URLReader for stream
    * reading.
    */
   public URLReader(String url) throws IOException
   {
      // A malformed string throws MalformedURLException, which is an IOException.
      super((new URL(url)).openStream());
   }
}

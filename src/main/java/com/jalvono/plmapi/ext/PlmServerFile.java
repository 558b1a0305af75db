package com.jalvono.plmapi.ext;

import java.io.InputStream;

/**
 * Handle to one configuration file held on the PLM server, giving its contents as a stream plus
 * its version, folder and name.
 */
public interface PlmServerFile
{
  /**
   * Return an InputStream linked to the contents of a file.
   * 
   * @return InputStream linked to the contents of the file.
   */
  public InputStream getInputStream();
  
  /**
   * Returns a String representing the version of the file.
   * 
   * @return the version of the file.
   */
  public String getVersion();
  
  /**
   * Returns a String representing the folder location of the
   * corresponding configuration file that resides in the
   * PLM Server.
   * @return the folder of the file.
   */
  public String getFolder();
  
  /**
   * Returns a String representing the name of the file.
   * 
   * @return the name of the file.
   */
  public String getName();
}

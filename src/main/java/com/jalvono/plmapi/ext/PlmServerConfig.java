package com.jalvono.plmapi.ext;

import com.jalvono.plmapi.api.PlmException;

/**
 * Access to the server-side files a connector needs: the validation XSD, the connector and async
 * configuration, and the master mapping. Each getter may fail with PlmException.
 */
public interface PlmServerConfig
{   
  /**
   * Returns the PLM XSD for validation.
   * 
   * @return the PlmServerFile for PLM XSD.
   * @throws PlmException
   */
  public PlmServerFile getSchemaFile() 
    throws PlmException;
  
  /**
   * Returns the Connector Configuration XML.
   * 
   * @return the PlmServerFile for the Connector Configuration XML.
   * @throws PlmException
   */
  public PlmServerFile getConnectorConfig() 
    throws PlmException;
  
  /**
   * Returns the Connector Async Configuration XML.
   * 
   * @return the PlmServerFile for the Connector Async Configuration XML.
   * @throws PlmException
   */
  public PlmServerFile getAsyncConfig() 
    throws PlmException;
  
  /**
   * Returns the Connector Master Mapping XML.
   * 
   * @return the PlmServerFile for the Connector Master Mapping XML.
   * @throws PlmException
   */
  public PlmServerFile getMasterMapping() 
    throws PlmException;
}

package com.jalvono.plmapi.ext;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.ext.impl.PlmServerConfigImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for caching the PlmServerConfig 
 * structure for each connector.
 */
public final class PlmServerConfigFactory
{   
  /**
   * Static data members.
   */
  private static Map<PlmConnector, PlmServerConfig> sConnectorConfigs;
  /**
   * Guards the HashMap, which is not thread-safe; every read and write goes through this lock.
   */
  private static Object sConnectorConfigsLock;
  
  /**
   * Initialize members
   */
  static
  {
    sConnectorConfigs = new HashMap<PlmConnector, PlmServerConfig>();
    sConnectorConfigsLock = new Object();
  }
  
  /**
   * Private default constructor 
   */
  private PlmServerConfigFactory()
  {
  }
    
  /**
   * Returns the PLM Server config from the connector.
   * 
   * @param aConnector the Plm API connector
   * @return the server config
   * @throws PlmException
   */
  public static PlmServerConfig getInstance(final PlmConnector aConnector)
    throws PlmException
  {
    PlmServerConfig result = null;
    // Lookup and creation share one lock, so each connector gets at most one config even under
    // concurrent calls. If the constructor throws, nothing is cached and the next call retries.
    // Keys rely on the connector's equals and hashCode, and entries are never removed here.
    synchronized(sConnectorConfigsLock)
    {
      result = sConnectorConfigs.get(aConnector);
      if(null == result)
      {
        result = new PlmServerConfigImpl(aConnector);
        sConnectorConfigs.put(aConnector, result);
      }
    }
    
    return result;
  }
  
  /**
   * Returns the PLM Server config from the context.
   * 
   * @param aContext the Plm Context.
   * @return the server config
   * @throws PlmException
   */
  public static PlmServerConfig getInstance(final PlmContext aContext) 
    throws PlmException
  {
    return getInstance(aContext.getConnector());
  }
}

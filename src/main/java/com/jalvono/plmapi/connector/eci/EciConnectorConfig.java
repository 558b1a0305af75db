package com.jalvono.plmapi.connector.eci;

import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.connector.impl.ConnectorConfigImpl;
import com.jalvono.share.xml.XmlElement;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configuration class for ECI interface.
 */
public class EciConnectorConfig extends ConnectorConfigImpl {
  private Map entityMap = new HashMap();
  private Map formMap = new HashMap();
  
  /**
   * Constructor for the configuration.
   * @param is The input stream to read confg from.
   * @throws PlmConnectorException
   */
  EciConnectorConfig( InputStream is ) throws PlmConnectorException {
    super(is);
    // When getElements returns null, both maps stay empty.
    List handlers = mConfig.getElements("//entity-handlers/handler");
    if (null != handlers) {
      Iterator iter = handlers.iterator();
      while (iter.hasNext()) {
        XmlElement handlerElement  = (XmlElement)iter.next();
        String apiName 			   = handlerElement.getAttributeValue("entity");
        String entityName		   = handlerElement.getAttributeValue("edb-entity");
        String entityForm		   = handlerElement.getAttributeValue("form");
        
        // A missing or empty edb-entity maps the entity to its own name, e.g. entity="Part" gives
        // Part -> Part.
        if (entityName == null || entityName.length() == 0) {
          entityName = apiName;
        }
        // A later handler with the same entity attribute replaces an earlier one in both maps.
        entityMap.put(apiName, entityName);
        // Stored even when form is absent, so getMaskName returns null for it, as for an unknown
        // entity.
        formMap.put(apiName, entityForm);
        
      }
    }
  }
  
  /**
   * Get the Axalant name for the API specified entity.
   * 
   * @param apiEntityName
   * @return The entity name.
   */
  public String getAxalantEntityName(String apiEntityName) {
    return (String)entityMap.get(apiEntityName);
  }
  
  /**
   * Get the Axalant mask name for the API specified entity.
   * 
   * @param apiEntityName
   * @return The mask name.
   */
  public String getMaskName(String apiEntityName) {
    return (String)formMap.get(apiEntityName);
  }
  
}

package com.jalvono.plmapi.ext;

import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorException;

import java.util.Collection;

/**
 * Context of a PLM API call: gives access to the connector,
 * call parameters and attribute mappings.
 */
public interface PlmContext
{    
  /**
   * @return PlmConnector Returns the Connector object
   */
  public PlmConnector getConnector();
  
  /**
   * Sets the parameter value
   * @param aName the parameter name
   * @param aValue the parameter value.
   */
  public void setParameterValue(final String aName, final Object aValue);
  
  /**
   * Returns the value of the parameter
   * @param aName the parameter name
   * @return the parameter value.
   */
  public Object getParameterValue(final String aName);
  
  /**
   * Returns the target attribute name corresponding to the source attribute name
   * @param aObjectType the object type
   * @param aSourceAttrName the source attribute name
   * 
   * @return String the target attribute name.
   */
  public String getTargetAttribute(final String aObjectType, final String aSourceAttrName);
  
  /**
   * Returns the source attribute name corresponding to the target attribute name
   * @param aObjectType the object type
   * @param aTargetAttrName the target attribute name
   * 
   * @return String the source attribute name.
   */
  public String getSourceAttribute(final String aObjectType, final String aTargetAttrName);
  
  /**
   * Returns all the properties for the ObjectType which has source attrs.
   * 
   * @param aObjectType the object type
   * 
   * @return the list of source attributes.
   */
  public Collection getSourceAttributes(final String aObjectType);
  
 /**
   * Returns all the properties for the ObjectType which has target attrs.
   * 
   * @param aObjectType the object type
   * 
   * @return the list of target attributes.
   */
  public Collection getTargetAttributes(final String aObjectType);
  
  /**
   * Returns value of the attribute in the target system given the source system value.
   * 
   * @param aObjectType the object type
   * @param aSrcAttrName the source attribute name
   * @param aSrcAttrValue the source attribute value
   * 
   * @return the target attribute value.
   */
  public String getAttributeValueForSource(final String aObjectType, final String aSrcAttrName, final String aSrcAttrValue);
  
  /**
   * Returns value of the attribute in the source system given the target system value.
   * 
   * @param aObjectType the object type
   * @param aTgtAttrName the target attribute name
   * @param aTgtAttrValue the target attribute value
   * 
   * @return the source attribute value.
   */
  public String getAttributeValueForDestination(final String aObjectType, final String aTgtAttrName, final String aTgtAttrValue);
  
  /**
   * Method to load the initial connector configuration.
   * @throws PlmConnectorException
   */
  public void loadConnectorConfig() throws PlmConnectorException;
}

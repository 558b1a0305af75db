package com.jalvono.plmapi.connector;

import com.jalvono.share.util.StringArray;

import java.util.Collection;

/**
 * Per-class mapping between a source system and Agile: handler class names, attribute names and
 * attribute values in both directions.
 */
public interface ConnectorConfig {
    /**
     * Returns the configuration property
     *
     * @param name property name
     * @return the property value
     */
    Object getConfigParameterValue( String name );

    /**
     * Returns the object handler class name for a class.
     *
     * @param sClass the User-Defined table object class name
     *
     * @return the object handler class name
     */
    String getObjectHandlerClass( String sClass );

    /**
     * Returns a target (Agile) side attribute name from
     * connector config file.
     *
     * @param sClass the User-Defined table object class name
     * @param attribute the source attribute values
     *
     * @return the target attribute value.
     */
    String getTargetAttribute( String sClass, String attribute );

    /**
     * Counterpart of getTargetAttribute, looking up the source-side attribute name for a class.
     */
    String getSourceAttribute( String sClass, String attribute );
    Collection<?> getSourceAttributes( String sClass );
    Collection<?> getTargetAttributes( String sClass );

    /*
     * Agile value and external target system value (source) that maps to Agile Value
     */
    String getAttributeValueForSource( String sClass, String attr, String sourceValue );
    /*
     * Agile value and external target system value (destination) that maps to Agile Value
     */
    String getAttributeValueForDestination( String sClass, String attr, String destValue );

    public StringArray getCallables();
    public StringArray getHandlers();

}

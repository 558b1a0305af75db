/*
 * Holds the session, server version and server URL from one connect in a string-keyed parameter
 * map, and forwards every mapping and configuration call to the connector that created it. The
 * typed getters and setters use the same map entries as getParameterValue and setParameterValue,
 * so either route sees changes made through the other. Lookups go through the connector to its
 * shared configuration, so they follow the current data model validation setting.
 */
package com.jalvono.plmapi.connector.sdk;

import com.jalvono.api.IAgileSession;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SdkConnectorContext implements PlmContext {

    //Members
    private SdkConnector mConnector;

    public static final String SDK_SESSION_MAP_KEY = "SdkSessionMapKey";
    public static final String SERVER_VERSION_MAP_KEY = "ServerVersionMapKey";
    public static final String SERVER_URL_MAP_KEY = "ServerUrlMapKey";

    /**
     * Callers may store their own keys here alongside the three fixed ones. Putting a value of
     * another type under a fixed key makes the matching typed getter throw ClassCastException.
     */
    private Map mParams = new HashMap();

    /**
     * Values are stored as given, including a null server URL after an in-server login.
     */
    public SdkConnectorContext(SdkConnector connector, IAgileSession session, String serverVersion, String serverURL) {
        mConnector = connector;
        mParams.put(SDK_SESSION_MAP_KEY, session);
        mParams.put(SERVER_VERSION_MAP_KEY, serverVersion);
        mParams.put(SERVER_URL_MAP_KEY, serverURL);
    }

    // interface PlmContext

    public PlmConnector getConnector() {
        return mConnector;
    }

    public void setParameterValue(String name, Object value) {
        mParams.put(name, value);
    }

    public Object getParameterValue(String name) {
        return mParams.get(name);
    }

    // Additional methods
    public IAgileSession getSdkSession() {
        return (IAgileSession) mParams.get(SDK_SESSION_MAP_KEY);
    }

    public void setSdkSession(IAgileSession session) {
        mParams.put(SDK_SESSION_MAP_KEY, session);
    }

    public String getServerVersion()
    {
        return (String) mParams.get(SERVER_VERSION_MAP_KEY);
    }

    public void setServerVersion(String version) {
        mParams.put(SERVER_VERSION_MAP_KEY, version);
    }

    public String getServerURL()
    {
        return (String) mParams.get(SERVER_URL_MAP_KEY);
    }
    public void setServerURL(String url)
    {
        mParams.put(SERVER_URL_MAP_KEY, url);
    }


    public Map getTableMappings() {
        return mConnector.getTableMappings();
    }

    public String getTargetAttribute(String entity, String attribute) {
        // The two-argument forms pass a null subclass name to the three-argument forms.
        return getTargetAttribute(entity, null, attribute);
    }

    public String getTargetAttribute(String entity, String subclassName, String attribute) {

        return mConnector.getTargetAttribute(entity, subclassName, attribute);
    }

    public String getSourceAttribute(String entity, String destinationAttribute) {
        return getSourceAttribute(entity, null, destinationAttribute);
    }

    public String getTable(String subclass, String attribute) {
        return mConnector.getTable(subclass, attribute);
    }

    public String getFriendlyName(String subclass, String attribute) {
        return mConnector.getFriendlyName(subclass, attribute);
    }

    public String getSourceAttribute(String entity, String subclassName, String destinationAttribute) {
        return mConnector.getSourceAttribute(entity, subclassName, destinationAttribute);
    }

    public Collection getSourceAttributes(String entity)
    {
        return mConnector.getSourceAttributes(entity);
    }

    public Collection getTargetAttributes(String entity)
    {
        return mConnector.getTargetAttributes(entity);
    }

    public String getAttributeValueForSource(String object, String sourceAttName, String attributeName) {

        return mConnector.getAttributeValueForSource(object, sourceAttName,
                attributeName);
    }

    public String getAttributeValueForDestination(String object, String destinationAttName, String attributeName) {

        return mConnector.getAttributeValueForDestination(object, destinationAttName,
                attributeName);
    }

    public String getSubclassForEntity(String entity) {
        return mConnector.getSubclassForEntity(entity);
    }

    public String getEntityForSubclass(String subclass) {
        return mConnector.getEntityForSubclass(subclass);
    }

    public void loadConnectorConfig() throws PlmConnectorException
    {
        // Nothing happens without a connector. Because the configuration is static, a reload
        // changes lookups for every connector instance.
        if(mConnector != null)
            mConnector.loadConnectorConfig();
    }
}

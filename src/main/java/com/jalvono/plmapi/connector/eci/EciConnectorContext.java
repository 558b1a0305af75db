/*
 * Holds the per-connector state handed to PLM operations: the owning EciConnector and a mutable
 * map of named parameters, optionally seeded from a map at construction. The ECI session lives in
 * that same map under a fixed key, so setParameterValue with that key also replaces the session.
 * Repository access, attribute-name mapping and attribute-value lookups are passed straight
 * through to the connector. The trace helpers send messages to Trace with this instance as the
 * source.
 */
package com.jalvono.plmapi.connector.eci;

import com.jalvono.eci.EciCon;
import com.jalvono.er.axalant.AxalantRepository;
import com.jalvono.plmapi.connector.PlmConnectorException;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.trace.Trace;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EciConnectorContext implements PlmContext {

    private EciConnector mConnector;
    /**
     * Key under which setEciSession stores the session and getEciSession reads it back; a
     * parameter set under the same name shares this slot.
     */
    public static final String Eci_SESSION_MAP_KEY = "EciSessionMapKey";

    /**
     * Plain unsynchronized HashMap holding both caller-supplied parameters and the ECI session.
     */
    private Map    mParams;  // for connector specific parameters

    public EciConnectorContext(EciConnector connector) {
        mConnector = connector;
        mParams = new HashMap();
    }

    public EciConnector getConnector() {
        return mConnector;
    }

    public AxalantRepository getRepository() {
        return mConnector.getRepository();
    }

    /**
     * Runs the one-argument constructor first so that mParams exists before putAll copies the
     * entries; the parameters map must not be null.
     */
    public EciConnectorContext(EciConnector connector, Map parameters) {
        this(connector);
        mParams.putAll(parameters);
    }

    public void setParameterValue( String name, Object value) {
        mParams.put(name, value);
    }

    public Object getParameterValue( String name) {
        return mParams.get(name);
    }

    public EciCon getEciSession() {
        // Returns null until a session has been stored; a value of another type put under the
        // session key makes this cast throw ClassCastException.
        return (EciCon) mParams.get(Eci_SESSION_MAP_KEY);
    }

    public void setEciSession(EciCon session) {
        enter("setEciSession", "");
        // The enter and leave calls bracket the store so that it shows up in trace output.
        mParams.put(Eci_SESSION_MAP_KEY, session);
        leave("setEciSession", "");
    }

    /**
     * get mapping attribute name in target system according to name in source system
     */
    public String getAttributeMapping(String entity, String attribute) {
        return mConnector.getAttributeMapping(entity,attribute);
    }

    public String getTargetAttribute(String entity, String sourceAttribute) {
        return mConnector.getTargetAttribute(entity,sourceAttribute);
    }

    public String getSourceAttribute(String entity, String destinationAttribute) {
        return mConnector.getSourceAttribute(entity,destinationAttribute);
    }

    public Collection getSourceAttributes(String entity) {
       return null;
    }

    public Collection getTargetAttributes(String entity) {
        return null;
    }

    public String getAttributeValueForSource(String object, String sourceAttName, String attributeName) {
        return mConnector.getAttributeValue4Source(object,sourceAttName,attributeName);
    }

    public String getAttributeValueForDestination(String object, String destinationAttName, String attributeName) {
        return mConnector.getAttributeValue4Destination(object,destinationAttName,attributeName);
    }

    protected void errMsg(String sMsg)
    {
        Trace.errMsg(this, sMsg);
    }

    protected void dbgMsg(String sMsg)
    {
        Trace.dbgMsg(this, sMsg);
    }

    protected void trcMsg(String sMsg)
    {
        Trace.trcMsg(this, sMsg);
    }

    protected void enter(String sMethod, String sParams)
    {
        Trace.enter(this, sMethod, sParams);
    }

    protected void leave(String sMethod, String sMsg)
    {
        Trace.leave(this, sMethod, sMsg);
    }

    protected void leave(String sMethod, Exception e)
    {
        Trace.leave(this, sMethod, e);
    }
	/**
	 * Does nothing when the context was built with a null connector; otherwise the loading, and
	 * any PlmConnectorException, comes from the connector.
	 */
	public void loadConnectorConfig() throws PlmConnectorException{
		if(mConnector!=null)
		 mConnector.loadConnectorConfig();
	}
    
}

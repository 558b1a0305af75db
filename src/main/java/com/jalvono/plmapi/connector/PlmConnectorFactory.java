package com.jalvono.plmapi.connector;

import com.jalvono.share.trace.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Single factory that creates connectors by id and caches one instance per connector id and
 * session.
 */
public final class PlmConnectorFactory {
	private static PlmConnectorFactory theInstance;
	
	// Maps connector ids to connector implementation class names; filled in the static block below.
	private static Map sConnectorImplMap = new HashMap();

	static {
		// Only these two ids pass the check in createConnector, so a new id must be added both
		// here and there.
		sConnectorImplMap.put("agile.plmapi.sdk", "com.jalvono.plmapi.connector.sdk.SdkConnector");
		sConnectorImplMap.put("agile.plmapi.eci", "com.jalvono.plmapi.connector.eci.EciConnector");
	}

	//the factory uses an instance cache, so connectors of a specific session and
	//from a specifc type are kept internally.
	private static HashMap<String, PlmConnector> sConnectorInstances = new HashMap<String, PlmConnector>();
	private static Object sConnectorInstancesLock = new Object();

	/**
	 * Constructor (can't be created outside of this class).
	 */
	private PlmConnectorFactory() {
	}

	/**
	 * Static factory method to get the singelton instance.
	 * Make it synchronized in case two or more threads try to ask for the instance when
	 * the instance is not available yet (for this JVM).
	 * @return the only instance of the PlmConnectorFactory.
	 */
	public static synchronized PlmConnectorFactory getInstance() {
		if (theInstance == null) {
			theInstance = new PlmConnectorFactory();
		}
		return theInstance;
	}

	// Magic string to separate the connector class name and the session.
	private String getConnectorKey(String connectorName, String sessionId) {
		// Example: "agile.plmapi.sdk" and session "S1" give "agile.plmapi.sdk::S1". A null part is
		// appended as the text "null".
		return new StringBuffer().append(connectorName).append("::").append(sessionId).toString();
	}

	/**
	 * @param connectorName - the name of the aimed connector.
	 * @param sessionId - the session the connector belongs to.
	 * @return the cached connector for this name and session, created if not yet present.
	 * @throws PlmConnectorException 
	 */
	public PlmConnector getConnector(String connectorName, String sessionId)
			throws PlmConnectorException {
		String key = getConnectorKey(connectorName, sessionId);
		PlmConnector _tmpConnector;

		//lock the whole block to avoid race condition situations between threads.
		synchronized (sConnectorInstancesLock) {
			// Lookup and creation share one lock, so each key gets exactly one instance.
			_tmpConnector = (PlmConnector) sConnectorInstances.get(key);
			// if no connector found, create the one.
			if (null == _tmpConnector) {
				// If creation throws, nothing is stored and the next call for this key tries
				// again.
				_tmpConnector = createConnector(connectorName);
				sConnectorInstances.put(key, _tmpConnector);
			}
		}
		return _tmpConnector;
	}

	private PlmConnector createConnector(String connectorId) throws PlmConnectorException {
		enter("createConnector", "id=" + connectorId);
		// Ids are checked before the lookup, so the map never yields null for Class.forName.
		PlmConnector _tmpInstance = null;
		// check if the connector class is valid
		if (!"agile.plmapi.sdk".equals(connectorId) && !"agile.plmapi.eci".equals(connectorId)) {
			trcMsg("Invalid connector class name:" + connectorId);
			throw new PlmConnectorException("Invalid connector class name:" + connectorId);
		}
		try {
			// Now find the connector class and instantiate it.
			trcMsg("Finding connector class");
			String connClazzName = (String) sConnectorImplMap.get(connectorId);
			Class connClazz = Class.forName(connClazzName);
			trcMsg("Class " + connClazz.getName() + " found");
			// Needs an accessible no-argument constructor.
			_tmpInstance = (PlmConnector) connClazz.newInstance();
			trcMsg("connector " + _tmpInstance.getName() + " created");
		} catch (Throwable t) {
			// Any failure is wrapped with the original as cause, including a missing class, a
			// class not implementing PlmConnector, or a constructor error.
			throw new PlmConnectorException(
					"There was a problem while trying to instantiate the connector class. Error is: "
							+ t.getMessage(), t);
		}
		leave("createConnector", "");
		return _tmpInstance;
	}

	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: PlmConnectorFactory.java,v 34.6 2007/09/25 12:11:18 devuser Exp $";
	}

	/**
	 * Middleware specific logging methods
	 */
	protected void errMsg(String sMsg) {
		Trace.errMsg(this, sMsg);
	}

	protected void dbgMsg(String sMsg) {
		Trace.dbgMsg(this, sMsg);
	}

	protected void trcMsg(String sMsg) {
		Trace.trcMsg(this, sMsg);
	}

	protected void enter(String sMethod, String sParams) {
		Trace.enter(this, sMethod, sParams);
	}

	protected void leave(String sMethod, String sMsg) {
		Trace.leave(this, sMethod, sMsg);
	}

	protected void leave(String sMethod, Exception e) {
		Trace.leave(this, sMethod, e);
	}
}

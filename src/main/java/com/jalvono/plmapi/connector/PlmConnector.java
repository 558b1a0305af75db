/*
 * Declares the contract a PLM connector implements: connecting and disconnecting with parameters,
 * executing or delegating requests into responses, looking up action handlers and callables, and
 * exposing its context, identifiers, encoding and loaders.
 */
package com.jalvono.plmapi.connector;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.PlmServerFile;
import com.jalvono.plmapi.ext.callable.PlmApiCallableManager;
import com.jalvono.plmapi.ext.impl.PlmApiCallableLoader;
import com.jalvono.plmapi.ext.impl.PlmApiHandlerLoader;
import com.jalvono.plmapi.handler.PlmObjectHandler;

public interface PlmConnector {
	public PlmResponse execute(PlmRequest request) throws PlmException;

	public void connect(ConnectParameters parms) throws PlmConnectorException;

	public void disconnect() throws PlmConnectorException;

	public String getName();

	/**
	 * Connection state is reported as a PlmFatalStatus rather than a boolean.
	 */
	public PlmFatalStatus isConnected();

	public PlmContext getContext();

	public PlmObjectHandler getActionHandler(String action);

	public PlmApiCallableManager getCallableManager();

	public PlmResponse delegateCall(String callerName, PlmRequest request);

	/**
	 * Redeclares Object.clone as public with a PlmConnector return type, so callers can copy a
	 * connector without a cast.
	 */
	public PlmConnector clone();

	public void setConnectionID();

	public PlmServerFile getFile(String fileName, String folderName) throws PlmException;

	public abstract String getConnectorId();

	public abstract String getConnectionID();

	/**
	 * Throws UnsupportedEncodingException when the given encoding name is not supported.
	 */
	public abstract void setEncoding(String encoding) throws java.io.UnsupportedEncodingException;

	public abstract String getEncoding();

	public abstract PlmApiCallableLoader getCallableLoader();

	public abstract PlmApiHandlerLoader getHandlerLoader();

	public abstract void loadConnectorConfig() throws PlmConnectorException;
}

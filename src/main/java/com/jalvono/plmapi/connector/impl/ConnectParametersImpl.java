/*
 * Carries the settings for opening a connection: server URL, user name, password and a map of
 * extra named parameters, each exposed through a getter.
 */
package com.jalvono.plmapi.connector.impl;

import com.jalvono.plmapi.connector.ConnectParameters;

import java.util.HashMap;
import java.util.Map;

public class ConnectParametersImpl implements ConnectParameters
{
	private String mServerURL;
	private String mUsername;
	private String mPassword;
	/**
	 * Always allocated, so absent names, or a null map given to the constructor, make lookups
	 * return null.
	 */
	private Map<String, Object> mParameters = new HashMap<String, Object>();
    
    public ConnectParametersImpl(String serverURL, String username, String password,
                                 Map<String, Object> parameters)
    {
    	mServerURL = serverURL;
    	mUsername = username;
    	mPassword = password;
    	// Entries are copied, so later changes to the caller's map don't affect these parameters.
    	if (null != parameters)
    		mParameters.putAll(parameters);
    }
    
   public ConnectParametersImpl(String serverURL, String username, String password)
    {
        // Delegates with a null map, leaving the extra parameters empty.
        this(serverURL, username, password, null);
    }

	public Object getParameterValue( String name)
	{
		return (null == mParameters) ? null : mParameters.get(name);
	}

	public String getServerURL()
	{
		return mServerURL;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public String getPassword()
	{
		return mPassword;
	}
}

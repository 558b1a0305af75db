package com.jalvono.plmapi.connector;

/**
 * Settings for connecting to the plm server. Any setting beyond URL, username and password is
 * looked up by name.
 */
public interface ConnectParameters {
    /**
     * Returns the plm server URL
     *
     * @return the plm server URL
     */
    String getServerURL();

    /**
     * Returns the plm username
     *
     * @return the plm username
     */
    String getUsername();

    /**
     * Returns the plm password
     *
     * @return the plm password
     */
    String getPassword();

    /**
     * Returns the value of the connect parameter
     *
     * @param name the parameter name
     * @return parameter value
     */
    Object getParameterValue( String name );
}

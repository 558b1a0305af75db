package com.jalvono.plmapi.service.async;

import java.io.Serializable;

/**
 * Simple serializable implementation of Message.
 */
public class SimpleMessage implements Message, Serializable {
    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 3532775079140295662L;

    private int id;

    private int type;

    private int version;

    private int status;

    private String username;

    private String handler;

    private String properties;

    private String data;

    private String theConnector;

    /**
     * Constructor
     * @param idPar message id
     * @param typePar message type
     * @param versionPar message version
     * @param statusPar message status
     * @param usernamePar message user name
     * @param handlerPar message handler
     * @param propertiesPar message properties
     * @param dataPar message data
     * @param connectorPar message connector
     */
    public SimpleMessage(
        final int idPar,
        final int typePar,
        final int versionPar,
        final int statusPar,
        final String usernamePar,
        final String handlerPar,
        final String propertiesPar,
        final String dataPar,
        final String connectorPar) {

        // Values are stored as given, with no null checks, and status is not checked against the
        // Message STATUS_ constants.
        id = idPar;
        type = typePar;
        version = versionPar;
        status = statusPar;
        username = usernamePar;
        handler = handlerPar;
        properties = propertiesPar;
        data = dataPar;
        theConnector = connectorPar;
    }

    /**
     * Get message id
     * @return message id
     */
    public int getID() {
        return id;
    }

    /**
     * Get message type
     * @return message type
     */
    public int getType() {
        return type;
    }

    /**
     * Get message version
     * @return message version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Get message status
     * @return message status
     */
    public int getStatus() {
        return status;
    }
    
    /**
     * Get user name
     * @return message user name
     */
    public String getUserName() {
        return username;
    }

    /**
     * Get message handler
     * @return message handler
     */
    public String getHandler() {
        return handler;
    }

    /**
     * Get properties
     * @return properties
     */
    public String getProperties() {
        return properties;
    }
    
    /**
     * Get data
     * @return data
     */
    public String getData() {
        return data;
    }
    
    /**
     * Get message key
     * @return message key
     */
    public MessageKey getMessageKey() {
        // A new key is built on each call. Keys from the same message are equal, and so is any key
        // with the same id and type, whatever its version.
        return new MessageKey(id, type, version);
    }
    
    /**
     * Get message connector
     * @return message connector
     */
    public String getConnector() {
        return theConnector;
    }
    
}

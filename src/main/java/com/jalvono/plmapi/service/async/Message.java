package com.jalvono.plmapi.service.async;

/**
 * Async message interface
 */
public interface Message {

    /**
     * Pending status
     */
    int STATUS_PENDING = 0;

    /**
     * Processing status
     */
    int STATUS_PROCESSING = 1;

    /**
     * Processed status
     */
    int STATUS_PROCESSED = 2;

    /**
     * Failed status
     */
    int STATUS_FAILED = 3;

    /**
     * Message not found
     */
    int STATUS_NOTFOUND = 4;

    /**
     * Replied status
     */
    int STATUS_REPLIED = 5;

    /**
     * Get message id
     * @return message id
     */
    int getID();

    /**
     * Get message type
     * @return message type
     */
    int getType();

    /**
     * Get message version
     * @return message version
     */
    int getVersion();

    /**
     * Get message status
     * @return message status
     */
    int getStatus();

    /**
     * Get message user name
     * @return message user name
     */
    String getUserName();

    /**
     * Get message handler
     * @return message handler
     */
    String getHandler();

    /**
     * Get message connector
     * @return message connector
     */
    String getConnector();

    /**
     * Get message properties
     * @return message properties
     */
    String getProperties();

    /**
     * Get message data
     * @return message data
     */
    String getData();

    /**
     * Get message key
     * @return message key
     */
    MessageKey getMessageKey();
}

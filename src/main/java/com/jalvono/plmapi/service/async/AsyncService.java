package com.jalvono.plmapi.service.async;

import java.util.List;

/**
 * Async business methods
 */
public interface AsyncService {
    /**
     * Send a message into back-end connector
     * @param userName user name
     * @param handler handler
     * @param connector connector
     * @param properties properties
     * @param data data
     * @return message key
     * @throws AsyncException exception
     */
    MessageKey sendMessage(
        String userName,
        String handler,
        String connector,
        String properties,
        String data) throws AsyncException;

    /**
     * Poll a message from back-end connector
     * @param mKey message key
     * @return message
     * @throws AsyncException exception
     */
    Message pollMessage(MessageKey mKey) throws AsyncException;

    /**
     * Purge old messages
     * @param before before the time
     * @throws AsyncException exception
     */
    void purgeMessages(long before) throws AsyncException;

    /**
     * Delete messages
     * @param mkeys message keys
     * @throws AsyncException exception
     */
    void deleteMessages(MessageKey mkeys[]) throws AsyncException;

    /**
     * Update a message with response status and data
     * @param mKey message key
     * @param status status
     * @param props properties
     * @param data data
     * @throws AsyncException exception
     */
    void updateResponseData(
        MessageKey mKey,
        final int status,
        final String props,
        final String data) throws AsyncException;

    /**
     * Lock a message
     * @param mKey message key
     * @return message
     * @throws AsyncException exception
     */
    Message lockMessage(MessageKey mKey) throws AsyncException;

    /**
     * Update message status
     * @param mKey message key
     * @param status status
     * @return message key
     * @throws AsyncException exception
     */
    MessageKey updateMessageStatus(
        MessageKey mKey,
        final int status) throws AsyncException;

    /**
     * Get response message
     * @param id message ID
     * @param mKey message key
     * @return message
     * @throws AsyncException exception
     */
    Message getResponseMessage(int id, MessageKey mKey) throws AsyncException;
    /**
     * Gets a list of pending Message ids.
     *
     * @param topic the topic of the message bus
     * @param fromMessageId the first message ID in the list of Message ids
     * @param numberOfMessages the maximum number of Message ids to return
     * @return a list of pending Message ids
     * @throws AsyncException exception
     */
    List getPendingMessageKeys(int topic, int fromMessageId,
            int numberOfMessages) throws AsyncException;
}

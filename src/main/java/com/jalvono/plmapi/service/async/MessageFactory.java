package com.jalvono.plmapi.service.async;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory for constructing Message instances.
 *
 * This will encapsulate all of the SimpleMessage creates
 * in the application to avoid specifying the class name directly, making
 * what implementation we choose transparent to the caller.
 *
 */
public final class MessageFactory {
    private static final Log LOG =
        LogFactory.getLog(MessageFactory.class);

    /**
     * Only static methods; the class is never instantiated.
     */
    private MessageFactory() {
    }

    /**
     * Create a new message using a simple implementation.
     *
     * @param id The identifier for this message
     * @param type The type of this message
     * @param version message version
     * @param status message status
     * @param userName message user name
     * @param handler message handler
     * @param properties message properties
     * @param data message data
     * @param connectorName message connector
     * @return the new message
     */
        public static Message createMessage(
            int id,
            int type,
            int version,
            int status,
            String userName,
            String handler,
            String properties,
            String data,
            String connectorName) {
        // Every message built here is a SimpleMessage, so a different implementation can be
        // swapped in at this one place. Note that connectorName comes last in the argument list
        // but is matched to the constructor's own order.
        return new SimpleMessage(id, type, version,
        		status, userName, handler, properties, data, connectorName);
    }
}

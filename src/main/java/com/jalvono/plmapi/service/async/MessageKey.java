package com.jalvono.plmapi.service.async;

import java.io.Serializable;

/**
 * Async message key
 */
public class MessageKey  implements Serializable {
    private static final long serialVersionUID = 3569160131657687042L;

    /**
     * Only the starting capacity; the buffer grows if the text is longer.
     */
    private static final int BUFFERSIZE = 40;

    private int id;

    private int type;

    private int version;

    /**
     * Constructor
     * @param idPar message id
     * @param typePar message type
     * @param versionPar message version
     */
    public MessageKey(
        final int idPar,
        final int typePar,
        final int versionPar) {

        id = idPar;
        type = typePar;
        version = versionPar;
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
     * Get object's hash code
     * @return hash code
     */
    public int hashCode() {
        // The hash uses only id, which stays consistent with equals because equal keys always
        // share an id.
        return id;
    }

    /**
     * Compare with another object
     * @param obj the other object
     * @return true if equal, false otherwise
     */
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MessageKey)) {
            return false;
        }

        MessageKey key = (MessageKey) obj;
        // Version is ignored, so (7, 1, 1) equals (7, 1, 2). Code that tells versions apart must
        // compare getVersion() itself.
        if (id == key.id && type == key.type) {
            return true;
        }
        return false;
    }

    /**
     * Get string representation of the object
     * @return string representation of the object
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(BUFFERSIZE);
        sb.append("MessageKey: id=").append(id);
        sb.append("; ").append("type=").append(type);
        sb.append("; ").append("version=").append(version);

        return sb.toString();
    }
}

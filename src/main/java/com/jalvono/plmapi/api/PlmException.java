/*
 * Checked exception of the PLM API, made from a message or from a message and its cause.
 */
package com.jalvono.plmapi.api;

/**
 * The exception of the PLM API.
 */
public class PlmException extends Exception {

    private static final long serialVersionUID = 1L;

    public PlmException(String message) {
        super(message);
    }

    public PlmException(String message, Throwable cause) {
        super(message, cause);
    }
}

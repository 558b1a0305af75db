package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmErrorStatus;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.PlmNoteStatus;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.PlmStatus;
import com.jalvono.plmapi.api.PlmStatusEvent;
import com.jalvono.plmapi.api.PlmWarnStatus;
import com.jalvono.share.trace.Logger;

/**
 * Adds status events to responses and to the objects or relations they
 * concern.
 */
public final class PlmStatusHelper {

    private PlmStatusHelper() {
    }

    /**
     * Makes a status event, logs it, adds it to the response and to the child.
     *
     * @param kind "note", "warn", "error" or "fatal"
     * @param logger where the message and the stack trace of <code>t</code> are logged, or null
     * @param response the response the event is added to, or null
     * @param child the object or relation the event is also added to, or null
     * @param message the message; null takes the message of <code>t</code>
     * @param context the context
     * @param type the type, e.g. an exception class or error code; null takes the class of <code>t</code>
     * @param lineNumber the line number
     * @param t the exception, or null; its message is appended to the given message
     * @return the event
     */
    public static PlmStatusEvent addStatusEvent(String kind, Logger logger, PlmResponse response, PlmChild child,
            String message, String context, String type, String lineNumber, Throwable t) {
        // Example: the message "Save failed" with a t whose message is "disk full" gives "Save
        // failed: disk full". Equal texts are kept once. With no message given, t's message is
        // used, or t.toString() when that is null.
        String text = message;
        if (null != t) {
            String cause = t.getMessage();
            if (null == text) {
                text = (null == cause) ? t.toString() : cause;
            } else if (null != cause && !cause.equals(text)) {
                text = new StringBuffer().append(text).append(": ").append(cause).toString();
            }
            // The type falls back to t's class name only when t is given. Without t, a null type
            // stays null.
            if (null == type) {
                type = t.getClass().getName();
            }
        }
        // The kind is lowercased, so "WARN" works. A null kind throws NullPointerException here
        // and an unknown kind IllegalArgumentException, before anything is logged or added.
        PlmStatusEventImpl event = PlmStatusEventImpl.create(kind.toLowerCase(), text, context, type, lineNumber);
        if (null != logger) {
            if (PlmStatusEventImpl.NOTE.equals(event.getKind())) {
                logger.info(text, t);
            } else if (PlmStatusEventImpl.WARN.equals(event.getKind())) {
                logger.warn(text, t);
            } else if (PlmStatusEventImpl.ERROR.equals(event.getKind())) {
                logger.error(text, t);
            } else {
                // Fatal is the last branch because create has already rejected every other kind. t
                // may be null in any of these calls.
                logger.fatal(text, t);
            }
        }
        // The same event object goes into the response status, where it may raise the type, and
        // onto the child.
        if (null != response) {
            response.getStatus().add(event);
        }
        if (null != child) {
            ((PlmChildImpl) child).addStatusEvent(event);
        }
        return event;
    }

    public static PlmNoteStatus addNoteStatus(Logger logger, PlmResponse response, PlmChild child,
            String message, String context, String type, String lineNumber, Throwable t) {
        // These casts hold because create returns the nested class that matches each kind.
        return (PlmNoteStatus) addStatusEvent(PlmStatusEventImpl.NOTE, logger, response, child,
                message, context, type, lineNumber, t);
    }

    public static PlmWarnStatus addWarnStatus(Logger logger, PlmResponse response, PlmChild child,
            String message, String context, String type, String lineNumber, Throwable t) {
        return (PlmWarnStatus) addStatusEvent(PlmStatusEventImpl.WARN, logger, response, child,
                message, context, type, lineNumber, t);
    }

    public static PlmErrorStatus addErrorStatus(Logger logger, PlmResponse response, PlmChild child,
            String message, String context, String type, String lineNumber, Throwable t) {
        return (PlmErrorStatus) addStatusEvent(PlmStatusEventImpl.ERROR, logger, response, child,
                message, context, type, lineNumber, t);
    }

    public static PlmFatalStatus addFatalStatus(Logger logger, PlmResponse response, PlmChild child,
            String message, String context, String type, String lineNumber, Throwable t) {
        return (PlmFatalStatus) addStatusEvent(PlmStatusEventImpl.FATAL, logger, response, child,
                message, context, type, lineNumber, t);
    }

    /**
     * Appends the events of a status to the status of a response.
     *
     * @param response the response
     * @param status the status whose events are appended
     */
    public static void mergeStatus(PlmResponse response, PlmStatus status) {
        ((PlmStatusImpl) response.getStatus()).merge(status);
    }
}

/*
 * Status events come in four kinds. Each kind is a private subclass that pairs a kind string with
 * a one-letter status type and implements the matching marker interface, and create maps a kind
 * string to its subclass.
 */
package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmErrorStatus;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.PlmNoteStatus;
import com.jalvono.plmapi.api.PlmStatusEvent;
import com.jalvono.plmapi.api.PlmWarnStatus;

/**
 * A status event: its kind ("note", "warn", "error", "fatal"), message,
 * context, type (e.g. an exception class or error code) and line number.
 */
public abstract class PlmStatusEventImpl implements PlmStatusEvent {

    public static final String NOTE = "note";
    public static final String WARN = "warn";
    public static final String ERROR = "error";
    public static final String FATAL = "fatal";

    /**
     * All four values are stored as given, nulls included. The line number stays a string and is
     * not parsed.
     */
    private String mMessage;
    private String mContext;
    private String mType;
    private String mLineNumber;

    /**
     * Because the constructor is private, only the nested subclasses can extend this class, so the
     * four kinds are the complete set.
     */
    private PlmStatusEventImpl(String message, String context, String type, String lineNumber) {
        mMessage = message;
        mContext = context;
        mType = type;
        mLineNumber = lineNumber;
    }

    /**
     * @param kind "note", "warn", "error" or "fatal"
     * @return the new event
     * @throws IllegalArgumentException the kind is unknown
     */
    static PlmStatusEventImpl create(String kind, String message, String context, String type, String lineNumber) {
        // Matching calls equals on the constants and is case-sensitive. A null kind does not fail
        // here but reaches the exception, and "Note" also throws, which is why a caller must
        // lowercase the kind first.
        if (NOTE.equals(kind)) {
            return new NoteEvent(message, context, type, lineNumber);
        } else if (WARN.equals(kind)) {
            return new WarnEvent(message, context, type, lineNumber);
        } else if (ERROR.equals(kind)) {
            return new ErrorEvent(message, context, type, lineNumber);
        } else if (FATAL.equals(kind)) {
            return new FatalEvent(message, context, type, lineNumber);
        }
        // The message includes the kind as given, for example "Unknown status event kind: info".
        throw new IllegalArgumentException("Unknown status event kind: " + kind);
    }

    /**
     * @return "note", "warn", "error" or "fatal".
     */
    public abstract String getKind();

    /**
     * @return the status type this event gives: "S", "W", "E" or "F".
     */
    abstract String getStatusType();

    public String getMessage() {
        return mMessage;
    }

    public String getContext() {
        return mContext;
    }

    public String getType() {
        return mType;
    }

    public String getLineNumber() {
        return mLineNumber;
    }

    /**
     * A note maps to "S", the same type as success, so adding notes never worsens a status.
     */
    private static class NoteEvent extends PlmStatusEventImpl implements PlmNoteStatus {
        NoteEvent(String message, String context, String type, String lineNumber) {
            super(message, context, type, lineNumber);
        }

        public String getKind() {
            return NOTE;
        }

        String getStatusType() {
            return "S";
        }
    }

    private static class WarnEvent extends PlmStatusEventImpl implements PlmWarnStatus {
        WarnEvent(String message, String context, String type, String lineNumber) {
            super(message, context, type, lineNumber);
        }

        public String getKind() {
            return WARN;
        }

        /**
         * "W" ranks above "S" but below "E" in the order S < W < E < F.
         */
        String getStatusType() {
            return "W";
        }
    }

    private static class ErrorEvent extends PlmStatusEventImpl implements PlmErrorStatus {
        ErrorEvent(String message, String context, String type, String lineNumber) {
            super(message, context, type, lineNumber);
        }

        public String getKind() {
            return ERROR;
        }

        /**
         * "E" is the lowest type that makes a status count as an error.
         */
        String getStatusType() {
            return "E";
        }
    }

    /**
     * Returns "F", the worst type, so a single fatal event marks the whole status as fatal
     * whatever other events it holds.
     */
    private static class FatalEvent extends PlmStatusEventImpl implements PlmFatalStatus {
        FatalEvent(String message, String context, String type, String lineNumber) {
            super(message, context, type, lineNumber);
        }

        public String getKind() {
            return FATAL;
        }

        String getStatusType() {
            return "F";
        }
    }
}

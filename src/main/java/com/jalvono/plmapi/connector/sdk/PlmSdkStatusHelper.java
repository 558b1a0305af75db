package com.jalvono.plmapi.connector.sdk;

import com.jalvono.api.APIException;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmErrorStatus;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.PlmNoteStatus;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.PlmStatusEvent;
import com.jalvono.plmapi.api.PlmWarnStatus;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.share.trace.Logger;

/**
 * Adds a status event to a PlmResponse. If a PlmChild is given, the PlmChild is also
 * updated with the same status event.
 */
public final class PlmSdkStatusHelper {
    /**
     * Hidden constructor.
     */
    private PlmSdkStatusHelper() {
    }

    /**
     * Adds a status event to the response.
     *
     * @param statusType
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code t} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param t          Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmStatusEvent addStatusEvent(String statusType, Logger logger,
        PlmResponse plmResponse, PlmChild plmChild, String message, String context,
        String type, String lineNumber, Throwable t) {
        // Passed through unchanged; this class only adds the APIException overloads, which swap in
        // the root cause first.
        return PlmStatusHelper.addStatusEvent(statusType, logger, plmResponse, plmChild, message, context,
            type, lineNumber, t);
    }

    /**
     * Adds a status event to the response. The exception if not {@code null} is logged in stack trace.
     *
     * @param statusType
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code apiException} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param apiException
     *                   Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmStatusEvent addStatusEvent(String statusType, Logger logger,
        PlmResponse plmResponse, PlmChild plmChild, String message, String context,
        String type, String lineNumber, APIException apiException) {
        // The root cause is logged and appended to the message, so the status shows the underlying
        // failure and not the wrapper; a null exception stays null.
        Throwable t = getThrowableFromApiException(apiException);
        return PlmStatusHelper.addStatusEvent(statusType, logger, plmResponse, plmChild, message, context,
            type, lineNumber, t);
    }

    /**
     * Adds a Fatal status event to the response.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code t} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param t          Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmFatalStatus addFatalStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, Throwable t) {
        // Same as PlmStatusHelper.addFatalStatus; kept here so SDK callers use one helper for both
        // exception types.
        return PlmStatusHelper.addFatalStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Adds an Error status event to the response.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code t} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param t          Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmErrorStatus addErrorStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, Throwable t) {
        // Pass-through to PlmStatusHelper.addErrorStatus with the Throwable as given.
        return PlmStatusHelper.addErrorStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Adds a Warning status event to the response.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code t} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param t          Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmWarnStatus addWarnStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, Throwable t) {
        // Pass-through to PlmStatusHelper.addWarnStatus with the Throwable as given.
        return PlmStatusHelper.addWarnStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Adds a Note status event to the response.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code t} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param t          Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmNoteStatus addNoteStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, Throwable t) {
        // Pass-through to PlmStatusHelper.addNoteStatus with the Throwable as given.
        return PlmStatusHelper.addNoteStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Adds a Fatal status event to the response. The exception if not {@code null} is logged in stack trace.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code apiException} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param apiException
     *                   Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmFatalStatus addFatalStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, APIException apiException) {
        // APIException is the more specific parameter type, so a literal null as the last argument
        // selects this overload; it then passes null on, as the Throwable form would.
        Throwable t = getThrowableFromApiException(apiException);
        return PlmStatusHelper.addFatalStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Adds an Error status event to the response. The exception if not {@code null} is logged in stack trace.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code apiException} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param apiException
     *                   Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmErrorStatus addErrorStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, APIException apiException) {
        // Root cause taken in place of the APIException so the stack trace logged is the one that
        // failed.
        Throwable t = getThrowableFromApiException(apiException);
        return PlmStatusHelper.addErrorStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Adds a Warning status event to the response. The exception if not {@code null} is logged in stack trace.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code apiException} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param apiException
     *                   Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmWarnStatus addWarnStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, APIException apiException) {
        // Unwrapped the same way as the error and fatal overloads, so all levels report the same
        // cause.
        Throwable t = getThrowableFromApiException(apiException);
        return PlmStatusHelper.addWarnStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Adds a Note status event to the response. The exception if not {@code null} is logged in stack trace.
     *
     * @param logger     Logger, where the status event, and the corresponding stack trace
     *                   (if {@code apiException} is not {@code null}) are logged.
     * @param plmResponse PlmResponse, where the status event is added.
     * @param plmChild   PlmChild, where the status is also added, if it is not {@code null}.
     * @param message    Error message.
     * @param context    Context.
     * @param type       Type.
     * @param lineNumber Line number.
     * @param apiException
     *                   Exception, or {@code null}.  If not {@code null}, the stack trace is
     *                   logged into the logger, and the exception converted into a string, and
     *                   appended at the end of the error message in the status.
     * @return {@link PlmStatusEvent}
     */
    public static PlmNoteStatus addNoteStatus(Logger logger, PlmResponse plmResponse, PlmChild plmChild, String message,
        String context, String type, String lineNumber, APIException apiException) {
        // Unwrapped like the other APIException overloads; a null exception gives a status without
        // appended text.
        Throwable t = getThrowableFromApiException(apiException);
        return PlmStatusHelper.addNoteStatus(logger, plmResponse, plmChild, message, context, type, lineNumber, t);
    }

    /**
     * Null gives null; otherwise the root cause if present, else the APIException itself. E.g. an
     * APIException wrapping an IOException yields the IOException.
     */
    private static Throwable getThrowableFromApiException(APIException apiException) {
        Throwable t = null;
        if (null != apiException) {
            t = apiException.getRootCause();
            if (null == t) {
                // Use the APIException instead.
                t = apiException;
            }
        } else {
            t = null;
        }
        return t;
    }

}

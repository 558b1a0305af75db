// Stand-in for the PLM server SDK (com.jalvono.api): the server's checked error, with a code and a warning flag.
package com.jalvono.api;

public class APIException extends Exception {
    private final Object mErrorCode;
    private final boolean mWarning;

    public APIException(Object errorCode) {
        this(errorCode, "Error " + errorCode, false);
    }

    public APIException(Throwable cause) {
        super(cause.getMessage(), cause);
        mErrorCode = null;
        mWarning = false;
    }

    APIException(Object errorCode, String message, boolean warning) {
        super(message);
        mErrorCode = errorCode;
        mWarning = warning;
    }

    /** an error without a code */
    APIException(String message) {
        this(null, message, false);
    }

    public Object getErrorCode() {
        return mErrorCode;
    }

    public Throwable getRootCause() {
        return getCause();
    }

    /** a warning: the operation is refused until the caller disables this code on its session */
    public boolean isWarning() {
        return mWarning;
    }
}

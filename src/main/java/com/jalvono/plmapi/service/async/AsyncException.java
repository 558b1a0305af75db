package com.jalvono.plmapi.service.async;

/**
 * Exception for Async business methods
 */
public class AsyncException extends Exception {
    private static final long serialVersionUID = 5322775079140290122L;

    /**
     * Unknown error
     */
    public static final int ERROR_UNKNOWN = -1;

    /**
     * Cannot find async message
     */
    public static final int ERROR_MSG_NOTFOUND = 1;

    private int errorID;
    private String errorMsg;
    private Throwable exception;

    /**
     * Construct an 'unknown error' AsycnException
     * @param ex exception
     */
    public AsyncException(final Throwable ex) {
        this(ERROR_UNKNOWN, ex);
    }

    /**
     * Construct a non-'unknown error' AsycnException
     * @param errID error ID
     * @param ex exception
     */
    public AsyncException(final int errID, final Throwable ex) {
        // The message is taken from the cause, so ex must not be null here.
        this(errID, ex.getMessage(), ex);
    }

    /**
     * Construct a simple AsyncException
     * @param errID error ID
     * @param errMsg error message
     */
    public AsyncException(final int errID, final String errMsg) {
        // No nested exception is kept, so printStackTrace prints only the code and message.
        errorID = errID;
        errorMsg = errMsg;
    }

    /**
     * Construct a complete AsyncException
     * @param errID error ID
     * @param errMsg error message
     * @param ex exception
     */
    public AsyncException(
        final int errID,
        final String errMsg,
        final Throwable ex) {

        // None of these values goes to a super constructor, so Throwable.getMessage() and
        // getCause() return null.
        errorID = errID;
        errorMsg = errMsg;
        exception = ex;
    }

    /**
     * Print out error message to console
     */
    public void printStackTrace() {
        // Replaces Throwable's version: writes to System.out and prints only the nested trace,
        // never this exception's own.
        System.out.println(getClass().getName() + ", Error code: "
                           + errorID + ", message: " + errorMsg);
        System.out.println("Nested exception: ");
        if (exception != null) {
            exception.printStackTrace();
        }
    }

}

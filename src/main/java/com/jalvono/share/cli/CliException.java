package com.jalvono.share.cli;

/**
 * All exceptions for this package derive from this Exception class.
 */
public abstract class CliException extends Exception {

    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   msg the exception message.
     */
    public CliException(String msg) {
        // The class is abstract, so a catch of CliException covers every exception type in this
        // package.
        super(msg);
    }
}

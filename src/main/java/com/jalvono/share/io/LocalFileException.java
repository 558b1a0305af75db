package com.jalvono.share.io;

import com.jalvono.share.lang.AbstractDetailedException;

/**
 * Thrown by <code>LocalFile</code> when a file can be found neither as its
 * "_local" variant nor as the standard file.
 */
public class LocalFileException extends AbstractDetailedException {

    /**
     * Constructs the exception for the file that was searched last.
     *
     * @param fileName the name of the file not found
     */
    public LocalFileException(String fileName) {
        // LocalFile passes the standard (non "_local") name, so the message names the last file
        // searched.
        super("File not found: " + fileName);
    }
}

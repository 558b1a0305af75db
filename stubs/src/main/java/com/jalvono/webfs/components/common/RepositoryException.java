// Stand-in for the file-server client (com.jalvono.webfs): the file server's checked error.
package com.jalvono.webfs.components.common;

public class RepositoryException extends Exception {
    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}

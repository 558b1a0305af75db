// Stand-in for the file-server client (com.jalvono.webfs): stores file contents on the file server.
package com.jalvono.webfs.client;

import java.io.InputStream;

import com.jalvono.webfs.components.common.RepositoryException;

public interface ContentService {
    /** stores the stream as fileName in folder ("" = the top folder), replacing an older content; the file's id */
    String checkIn(String folder, String fileName, InputStream content) throws RepositoryException;
}

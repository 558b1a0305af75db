// Stand-in for the file-server client (com.jalvono.webfs): connects to a file server. This one keeps the contents
// on the local disk, one folder per file-server URL under the folder the system property jalvono.webfs.dir names
// (default: jalvono-webfs in java.io.tmpdir). It signs nobody in: the token is only required.
package com.jalvono.webfs.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.jalvono.webfs.components.common.RepositoryException;
import com.jalvono.webfs.components.security.client.UserPasswordToken;

public final class IFSLocator {
    private IFSLocator() {
    }

    /** the content service of the file server at url */
    public static ContentService getConnection(String url, UserPasswordToken token) throws RepositoryException {
        if (url == null || url.length() == 0) {
            throw new RepositoryException("No file server URL");
        }
        if (token == null || token.getUser() == null || token.getUser().length() == 0) {
            throw new RepositoryException("No user for file server " + url);
        }
        String dir = System.getProperty("jalvono.webfs.dir",
                new File(System.getProperty("java.io.tmpdir"), "jalvono-webfs").getPath());
        Path server = Path.of(dir, url.replaceAll("[^A-Za-z0-9.-]+", "_"));
        return (folder, fileName, content) -> {
            Path file = server.resolve(folder).resolve(fileName);
            try {
                Files.createDirectories(file.getParent());
                Files.copy(content, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new RepositoryException("Cannot store " + fileName + " on " + url, e);
            }
            return server.relativize(file).toString().replace(File.separatorChar, '/');
        };
    }
}

// Stand-in for the PLM server SDK (com.jalvono.api): a row holding a file.
package com.jalvono.api;

import java.io.InputStream;

public interface IAttachmentFile {
    InputStream getFile() throws APIException;
}

// Stand-in for the PLM server SDK (com.jalvono.api): the import manager.
package com.jalvono.api;

import java.util.Vector;

public interface IImportManager {
    /** checks a zipped import file; answers an XML report of fatal, error, warning and note elements */
    byte[] validateData(byte[] data, String format, Object mapping, Object transform, String[] operations, Vector options) throws APIException;
}

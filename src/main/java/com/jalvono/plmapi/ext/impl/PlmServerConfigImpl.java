package com.jalvono.plmapi.ext.impl;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.ext.PlmServerConfig;
import com.jalvono.plmapi.ext.PlmServerFile;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * The implementation of <code>PlmServerConfig</code>.
 */
public class PlmServerConfigImpl implements PlmServerConfig {

    private static final Logger LOGGER =  Trace.getLogger(PlmServerConfigImpl.class);

    /** Prefix of the standard variants of the configured files */
    private static final String STD_PREFIX = "std-";

    /** The folder used to locate the configuration file */
    private static final String FF_PLMAPI_CONFIG = "PLMAPI_CONFIG";

    /** The name of the file for the PLM API properties. */
    private static final String NAME_PLMAPI_PROPS = "plm-api-config.properties";

    private PlmConnector mConnector = null;
    private Properties mProps = null;

    /**
     * Constructs the implementation by loading reading the main properties
     * file from the server.
     *
     * @param connector the connector to apply the server configuration against
     * @throws PlmException an error occurred initializing the server config
     */
    public PlmServerConfigImpl(PlmConnector connector) throws PlmException {
        mConnector = connector;

        // getFile falls back to a classpath search when the connector yields no file.
        PlmServerFile configFile = getFile(FF_PLMAPI_CONFIG, NAME_PLMAPI_PROPS);
        if (null == configFile) {
            throw new PlmException("Could not load the PLM API properties. The server file was not located.");
        }

        mProps = new Properties();
        try {
            mProps.load(configFile.getInputStream());
        } catch (IOException e) {
            throw new PlmException("Unable to load PLM API properties", e);
        }

    }

    /**
     * @see PlmServerConfig#getSchemaFile()
     */
    public PlmServerFile getSchemaFile() throws PlmException {
        return getServerFile("xsd.folder", "xsd.file", "Schema");
    }

    /**
     * @see PlmServerConfig#getAsyncConfig()
     */
    public PlmServerFile getAsyncConfig() throws PlmException {
        return getServerFile("async.folder", "async.file", "Async configuration");
    }

    /**
     * @see PlmServerConfig#getConnectorConfig()
     */
    public PlmServerFile getConnectorConfig() throws PlmException {
        return getServerFile("connector.folder", "connector.file", "Connector configuration");
    }

    /**
     * @see PlmServerConfig#getMasterMapping()
     */
    public PlmServerFile getMasterMapping() throws PlmException {
        return getServerFile("mapping.folder", "mapping.file", "Mapping");
    }

    /**
     * Resolves a file from the folder and file name configured in the properties.
     *
     * @param folderProp the config property for the folder
     * @param fileProp the config property for the file
     * @param description a user firendly moniker to display to the user
     * @return the resolved server file
     * @throws PlmException an error occurred retrieving the server file
     */
    private PlmServerFile getServerFile(String folderProp, String fileProp, String description) throws PlmException {
        // The folder and the file name are both required. An empty value is rejected the same way
        // as a missing one.
        String folder = mProps.getProperty(folderProp);
        if (StringHelper.isEmpty(folder)) {
            throw new PlmException(new StringBuffer()
                    .append(description).append(" file folder is not configured or empty").toString());
        }
        String name = mProps.getProperty(fileProp);
        if (StringHelper.isEmpty(name)) {
            throw new PlmException(new StringBuffer()
                    .append(description).append(" configuration file name is not configured or empty").toString());
        }

        PlmServerFile serverFile;

        // with data model validation, prefer a standard variant of the file
        if (PlmImplHelper.isDataModelValidation()) {

            // check for standard schema or mapping
            serverFile = getFile(folder, new StringBuffer().append(STD_PREFIX).append(name).toString());
            // getFile returns a file object even when nothing was found. Presence is therefore
            // judged by a non-null stream, and otherwise the plain name is used.
            if ((serverFile.getInputStream() != null)){
                return serverFile;
            }
        }
        // return a default version if a standard is not used
        return getFile(folder, name);
    }

    private PlmServerFile getFile(String folder, String name) throws PlmException {
        PlmServerFile file = null;
        try {
            // A connector failure is logged but not rethrown, so resolution continues with the
            // classpath fallback.
            file = mConnector.getFile(folder, name);
        } catch (PlmException e) {
            LOGGER.error(new StringBuffer()
                    .append("The attempt to load the file '")
                        .append(name).append("' from folder '").append(folder).append("' through the PlmConnector failed with a PlmException.").toString(), e);
        }
        if (null == file) {
            LOGGER.info(new StringBuffer()
                    .append("Will attempt to load the file '")
                        .append(name).append("' from the filesystem").toString());

            // The fallback ignores the folder and searches for "/" plus the name. For example, the
            // properties file is searched as "/plm-api-config.properties".
            InputStream stream = retrieveFile(new StringBuffer().append("/").append(name).toString());
            // The stream is null when the search finds nothing. Callers must check
            // getInputStream() rather than the returned file.
            file = new PlmServerFileImpl(folder, name, "0", stream);
        }
        return file;
    }

    private static InputStream retrieveFile(String location) throws PlmException {
        InputStream result = null;

        // A location that is not found yields a null stream without an exception. Only a failure
        // to open a found URL throws.
        URL url = URLHelper.search(location);
        if (null != url) {
            try {
                result = url.openStream();
            } catch (IOException e) {
                throw new PlmException(new StringBuffer()
                        .append("Unable to open stream for location: ").append(location).toString(), e);
            }
        }
        return result;
    }

}

package com.jalvono.plmapi.api.impl;

import java.net.URL;

/**
 * Locates the data-model file on the class path.
 */
public final class PlmConfigFactory {

    /** The class path resource of the data model. */
    private static final String DATA_MODEL_FILE = "/plm-api-datamodel.xml";

    private PlmConfigFactory() {
    }

    /**
     * @return the URL of the data-model file, or null if it is missing.
     */
    public static URL getDataModelLocation() {
        // The leading slash makes the name absolute on the class path rather than relative to this
        // class's package.
        return PlmConfigFactory.class.getResource(DATA_MODEL_FILE);
    }

    /**
     * @return the class path resource name of the data-model file.
     */
    public static String getConfigFile() {
        return DATA_MODEL_FILE;
    }
}

// Stand-in for the PLM server SDK (com.jalvono.api): ids of node properties.
package com.jalvono.api;

public final class PropertyConstants {
    public static final Integer PROP_FILE_SERVER_INTERNAL_LOCATOR = Integer.valueOf(1);

    private PropertyConstants() {
    }
}

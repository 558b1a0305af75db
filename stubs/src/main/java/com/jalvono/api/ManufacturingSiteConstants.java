// Stand-in for the PLM server SDK (com.jalvono.api): ids of manufacturing site choices.
package com.jalvono.api;

public final class ManufacturingSiteConstants {
    public static final Integer COMMON_SITE = Integer.valueOf(0);
    public static final Integer ALL_SITES = Integer.valueOf(-1);

    private ManufacturingSiteConstants() {
    }
}

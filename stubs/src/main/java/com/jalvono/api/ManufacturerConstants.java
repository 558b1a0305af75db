// Stand-in for the PLM server SDK (com.jalvono.api): ids of manufacturers.
package com.jalvono.api;

public final class ManufacturerConstants {
    public static final Integer CLASS_MANUFACTURER_BASE_CLASS = Integer.valueOf(4);
    public static final Integer TABLE_GENERALINFO = Integer.valueOf(1);
    public static final Integer TABLE_PAGETWO = Integer.valueOf(2);
    public static final Integer TABLE_PAGETHREE = Integer.valueOf(3);
    public static final Integer TABLE_ATTACHMENTS = Integer.valueOf(4);
    public static final Integer ATT_GENERAL_INFO_NAME = Integer.valueOf(401);

    private ManufacturerConstants() {
    }
}

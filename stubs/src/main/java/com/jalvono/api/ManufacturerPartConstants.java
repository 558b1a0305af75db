// Stand-in for the PLM server SDK (com.jalvono.api): ids of manufacturer parts.
package com.jalvono.api;

public final class ManufacturerPartConstants {
    public static final Integer CLASS_MANUFACTURER_PART_BASE_CLASS = Integer.valueOf(5);
    public static final Integer TABLE_GENERALINFO = Integer.valueOf(1);
    public static final Integer TABLE_PAGETWO = Integer.valueOf(2);
    public static final Integer TABLE_PAGETHREE = Integer.valueOf(3);
    public static final Integer TABLE_ATTACHMENTS = Integer.valueOf(4);
    public static final Integer ATT_GENERAL_INFO_MANUFACTURER_NAME = Integer.valueOf(501);
    public static final Integer ATT_GENERAL_INFO_MANUFACTURER_PART_NUMBER = Integer.valueOf(502);

    private ManufacturerPartConstants() {
    }
}

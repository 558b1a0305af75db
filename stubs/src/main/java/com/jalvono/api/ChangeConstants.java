// Stand-in for the PLM server SDK (com.jalvono.api): ids of changes.
package com.jalvono.api;

public final class ChangeConstants {
    public static final Integer CLASS_CHANGE_BASE_CLASS = Integer.valueOf(3);
    public static final Integer CLASS_CHANGE_ORDERS_CLASS = Integer.valueOf(30);
    public static final Integer CLASS_ECO = Integer.valueOf(31);
    public static final Integer FLAG_IS_RELEASED_CHANGE = Integer.valueOf(1);
    public static final Integer TABLE_COVERPAGE = Integer.valueOf(1);
    public static final Integer TABLE_PAGETWO = Integer.valueOf(2);
    public static final Integer TABLE_PAGETHREE = Integer.valueOf(3);
    public static final Integer TABLE_ATTACHMENTS = Integer.valueOf(4);
    public static final Integer TABLE_HISTORY = Integer.valueOf(5);
    public static final Integer TABLE_AFFECTEDITEMS = Integer.valueOf(10);
    public static final Integer TABLE_WORKFLOW = Integer.valueOf(11);
    public static final Integer TABLE_REFERENCES = Integer.valueOf(13);
    public static final Integer ATT_COVER_PAGE_NUMBER = Integer.valueOf(301);
    public static final Integer ATT_COVER_PAGE_CHANGE_TYPE = Integer.valueOf(302);
    public static final Integer ATT_AFFECTED_ITEMS_ITEM_NUMBER = Integer.valueOf(341);
    public static final Integer ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE = Integer.valueOf(342);
    public static final Integer ATT_AFFECTED_ITEMS_NEW_REV = Integer.valueOf(343);

    private ChangeConstants() {
    }
}

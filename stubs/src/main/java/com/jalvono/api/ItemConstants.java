// Stand-in for the PLM server SDK (com.jalvono.api): ids of items (parts and documents).
package com.jalvono.api;

public final class ItemConstants {
    public static final Integer CLASS_ITEM_BASE_CLASS = Integer.valueOf(2);
    public static final Integer CLASS_PARTS_CLASS = Integer.valueOf(10);
    public static final Integer CLASS_PART = Integer.valueOf(11);
    public static final Integer CLASS_DOCUMENTS_CLASS = Integer.valueOf(20);
    public static final Integer CLASS_DOCUMENT = Integer.valueOf(21);
    public static final Integer TABLE_TITLEBLOCK = Integer.valueOf(1);
    public static final Integer TABLE_PAGETWO = Integer.valueOf(2);
    public static final Integer TABLE_PAGETHREE = Integer.valueOf(3);
    public static final Integer TABLE_ATTACHMENTS = Integer.valueOf(4);
    public static final Integer TABLE_BOM = Integer.valueOf(6);
    public static final Integer TABLE_REDLINEBOM = Integer.valueOf(7);
    public static final Integer TABLE_WHEREUSED = Integer.valueOf(8);
    public static final Integer TABLE_PENDINGCHANGES = Integer.valueOf(9);
    public static final Integer ATT_TITLE_BLOCK_NUMBER = Integer.valueOf(201);
    public static final Integer ATT_TITLE_BLOCK_DESCRIPTION = Integer.valueOf(202);
    public static final Integer ATT_TITLE_BLOCK_REV = Integer.valueOf(203);
    public static final Integer ATT_TITLE_BLOCK_LIFECYCLE_PHASE = Integer.valueOf(204);
    public static final Integer ATT_BOM_ITEM_NUMBER = Integer.valueOf(241);
    public static final Integer ATT_BOM_ITEM_REV = Integer.valueOf(242);
    public static final Integer ATT_PENDING_CHANGES_NUMBER = Integer.valueOf(291);
    public static final Integer ATT_ATTACHMENTS_FILE_NAME = Integer.valueOf(101);
    public static final Integer ATT_ATTACHMENTS_FILENAME = Integer.valueOf(101);
    public static final Integer ATT_ATTACHMENTS_FOLDER_NUMBER = Integer.valueOf(103);
    public static final Integer ATT_ATTACHMENTS_ATTACHMENT_TYPE = Integer.valueOf(105);
    public static final Integer ATT_ATTACHMENTS_CHECKOUT_USER = Integer.valueOf(106);
    public static final Integer ATT_ATTACHMENTS_CHECKOUT_DATE = Integer.valueOf(107);

    private ItemConstants() {
    }
}

// Stand-in for the PLM server SDK (com.jalvono.api): ids of file folders.
package com.jalvono.api;

public final class FileFolderConstants {
    public static final Integer CLASS_FILE_FOLDER_BASE_CLASS = Integer.valueOf(55);
    public static final Integer CLASS_FILE_FOLDERS_CLASS = Integer.valueOf(56);
    public static final Integer TABLE_TITLEBLOCK = Integer.valueOf(1);
    public static final Integer TABLE_PAGETWO = Integer.valueOf(2);
    public static final Integer TABLE_PAGETHREE = Integer.valueOf(3);
    public static final Integer TABLE_WHEREUSED = Integer.valueOf(8);
    public static final Integer TABLE_FILES = Integer.valueOf(12);
    public static final Integer TABLE_REFERENCES = Integer.valueOf(13);
    public static final Integer ATT_TITLE_BLOCK_NUMBER = Integer.valueOf(5501);
    public static final Integer ATT_TITLE_BLOCK_DESCRIPTION = Integer.valueOf(5502);
    public static final Integer ATT_TITLE_BLOCK_VERSION = Integer.valueOf(5503);
    public static final Integer ATT_TITLE_BLOCK_CHECKOUT_USER = Integer.valueOf(5504);
    public static final Integer ATT_TITLE_BLOCK_CHECKOUT_DATE = Integer.valueOf(5505);
    public static final Integer ATT_FILES_FILE_NAME = Integer.valueOf(5541);
    public static final Integer ATT_FILES_FILE_SIZE = Integer.valueOf(5542);
    public static final Integer ATT_FILES_FILE_DESCRIPTION = Integer.valueOf(5543);
    public static final Integer ATT_FILES_LAST_VIEW_DATE = Integer.valueOf(5544);
    public static final Integer ATT_FILES_CONTENT = Integer.valueOf(5545);
    public static final Integer ATT_ATTACHMENTS_CONTENT = Integer.valueOf(109);
    public static final Integer ATT_REFERENCES_NUMBER = Integer.valueOf(5561);

    private FileFolderConstants() {
    }
}

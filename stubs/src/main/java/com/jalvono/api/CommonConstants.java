// Stand-in for the PLM server SDK (com.jalvono.api): ids of the attachments table every class shares.
package com.jalvono.api;

public final class CommonConstants {
    public static final Integer ATT_ATTACHMENTS_FILE_NAME = Integer.valueOf(101);
    public static final Integer ATT_ATTACHMENTS_FILE_SIZE = Integer.valueOf(102);
    public static final Integer ATT_ATTACHMENTS_FOLDER_VERSION = Integer.valueOf(104);
    public static final Integer ATT_ATTACHMENTS_FOLDERCLASS = Integer.valueOf(108);
    public static final Integer ATT_ATTACHMENTS_CONTENT = Integer.valueOf(109);

    private CommonConstants() {
    }
}

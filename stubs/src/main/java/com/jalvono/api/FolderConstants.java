// Stand-in for the PLM server SDK (com.jalvono.api): ids of folders.
package com.jalvono.api;

public final class FolderConstants {
    public static final Integer ATT_FOLDER_NAME = Integer.valueOf(1);
    public static final Integer ATT_PARENT_FOLDER = Integer.valueOf(2);
    public static final Integer TYPE_HOME = Integer.valueOf(1);
    public static final Integer TYPE_RECENT_VISIT = Integer.valueOf(2);

    private FolderConstants() {
    }
}

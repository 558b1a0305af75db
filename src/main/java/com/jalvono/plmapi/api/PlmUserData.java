package com.jalvono.plmapi.api;

/**
 * The user data (folders, saved queries, users): the operation names (<code>"&lt;entity&gt;.&lt;action&gt;"</code>)
 * of its actions.
 */
public interface PlmUserData {

    /**
     * Each value is an operation name: "userdata", a dot and the action in lower case. Changing
     * one changes the operation name sent.
     */
    public static final String ACTION_CREATE_FOLDER = "userdata.createfolder";
    public static final String ACTION_RENAME = "userdata.rename";
    public static final String ACTION_DELETE_FOLDER_CONTENT = "userdata.deletefoldercontent";
    public static final String ACTION_GET_RECENTLY_VISITED_FOLDER = "userdata.getrecentlyvisitedfolder";
    public static final String ACTION_GET_ACTIVE_USERS = "userdata.getactiveusers";
    public static final String ACTION_GET_HOME_FOLDER = "userdata.gethomefolder";
}

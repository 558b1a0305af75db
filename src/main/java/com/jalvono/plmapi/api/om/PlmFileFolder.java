/*
 * Operation names for file folder actions, each formed as "filefolder." plus the lower-case
 * action; for example, ACTION_UPDATE_CHECK_OUT_STATUS is "filefolder.updatecheckoutstatus".
 */
package com.jalvono.plmapi.api.om;

/**
 * A file folder: the operation names (<code>"&lt;entity&gt;.&lt;action&gt;"</code>)
 * of its actions.
 */
public interface PlmFileFolder {

    public static final String ACTION_EXECUTE_QUERY = "filefolder.executequery";
    public static final String ACTION_GET_USERS_WITH_PRIVILEGE = "filefolder.getuserswithprivilege";
    public static final String ACTION_QUICK_SEARCH = "filefolder.quicksearch";
    /**
     * The actions isuserassigned, comment, approve and reject also exist in PlmChangeOrder, and
     * only the entity prefix separates them, as in "filefolder.approve" versus "change.approve".
     */
    public static final String ACTION_IS_USER_ASSIGNED = "filefolder.isuserassigned";
    public static final String ACTION_LOAD_METADATA = "filefolder.loadmetadata";
    public static final String ACTION_COMMENT = "filefolder.comment";
    public static final String ACTION_APPROVE = "filefolder.approve";
    public static final String ACTION_REJECT = "filefolder.reject";
    public static final String ACTION_SEND_TO_USERS = "filefolder.sendtousers";
    public static final String ACTION_ADD_TO_RECENTLY_VISITED = "filefolder.addtorecentlyvisited";
    public static final String ACTION_UPDATE_CHECK_OUT_STATUS = "filefolder.updatecheckoutstatus";
    public static final String ACTION_GET_COMPLETE_STRUCTURE = "filefolder.getcompletestructure";
    public static final String ACTION_GET_PROPERTIES = "filefolder.getproperties";
}

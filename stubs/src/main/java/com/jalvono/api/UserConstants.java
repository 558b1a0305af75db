// Stand-in for the PLM server SDK (com.jalvono.api): ids of users.
package com.jalvono.api;

public final class UserConstants {
    public static final Integer TABLE_PREFERENCES = Integer.valueOf(18);
    public static final Integer ATT_GENERAL_INFO_FIRST_NAME = Integer.valueOf(602);
    public static final Integer ATT_GENERAL_INFO_LAST_NAME = Integer.valueOf(603);
    public static final Integer ATT_PREFERENCES_LANGUAGE = Integer.valueOf(611);
    public static final Integer ATT_PREFERENCES_TIME_ZONE = Integer.valueOf(612);
    public static final Integer ATT_PREFERENCES_PREFERRED_FILE_SERVER = Integer.valueOf(613);

    private UserConstants() {
    }
}

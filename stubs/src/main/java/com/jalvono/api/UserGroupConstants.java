// Stand-in for the PLM server SDK (com.jalvono.api): ids of user groups.
package com.jalvono.api;

public final class UserGroupConstants {
    public static final Integer TABLE_USERS = Integer.valueOf(19);

    private UserGroupConstants() {
    }
}

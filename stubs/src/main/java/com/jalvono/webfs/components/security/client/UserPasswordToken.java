// Stand-in for the file-server client (com.jalvono.webfs): the user name and password a connection signs in with.
package com.jalvono.webfs.components.security.client;

public class UserPasswordToken {
    private final String mUser;
    private final String mPassword;

    public UserPasswordToken(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    public String getUser() {
        return mUser;
    }
}

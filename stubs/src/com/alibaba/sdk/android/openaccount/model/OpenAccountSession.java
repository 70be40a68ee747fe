/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.model;

public class OpenAccountSession {

    private final User user;
    private final String token;

    public OpenAccountSession(User user, String token) {
        this.user = user;
        this.token = token;
    }

    public String getUserId() {
        return user.id;
    }

    public User getUser() {
        return user;
    }

    /**
     * The session token the app's backend validates.
     */
    public String getToken() {
        return token;
    }
}

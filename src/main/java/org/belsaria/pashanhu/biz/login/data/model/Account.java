package org.belsaria.pashanhu.biz.login.data.model;

import org.belsaria.pashanhu.common.data.model.User;

/**
 * The signed-in account as the identity endpoints return it: the API token, the app user, the IM
 * credentials, and the open account it came from. A need-bind reply carries only the last two.
 */
public class Account {

    private AccessToken accessToken;
    private User user;
    private ImToken imToken;
    private String authPlatform;
    private String thirdAccountId;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ImToken getImToken() {
        return imToken;
    }

    public void setImToken(ImToken imToken) {
        this.imToken = imToken;
    }

    public String getAuthPlatform() {
        return authPlatform;
    }

    public void setAuthPlatform(String authPlatform) {
        this.authPlatform = authPlatform;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public void setThirdAccountId(String thirdAccountId) {
        this.thirdAccountId = thirdAccountId;
    }

    /**
     * Sent as the MobileToken header on every API call.
     */
    public static class AccessToken {
        private String token;
        private String deviceId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static class ImToken {
        private String userName;
        private String password;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}

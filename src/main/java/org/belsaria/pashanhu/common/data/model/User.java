package org.belsaria.pashanhu.common.data.model;

/**
 * The app user of the signed-in account. The profile is fetched separately after login and
 * attached here.
 */
public class User {

    private long id;
    private String userName;
    private UserProfile profile;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }
}

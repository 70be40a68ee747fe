/*
 * Holds a user's profile as plain mutable fields, each with its own getter and setter, with no
 * checks, conversions or derived values. Any field that is never set keeps the Java default: null
 * for strings, false for flags and 0 for numbers. So every string may be null, including the ones
 * screens show directly, and numeric defaults can look like real values.
 */
package org.belsaria.pashanhu.common.data.model;

/**
 * A user's public profile as /api2/user/profile_info returns it. url is a path relative to the site
 * domain. fundingAccountType: 0 not set up, 1 bank, 2 Alipay.
 */
public class UserProfile {

    /**
     * Kept apart from nick; nothing here links the two or falls back from one to the other.
     */
    private String userName;
    private String nick;
    private String avatar;
    private String brief;
    private String organization;
    /**
     * Location is three separate strings with no combined form, and any of them may be null on its
     * own.
     */
    private String province;
    private String city;
    private String area;
    /**
     * level and levelName are independent strings; the name is not derived from the level, so the
     * two can disagree if set separately.
     */
    private String level;
    private String levelName;
    private String url;
    /**
     * The personal and enterprise certification flags are independent; one being true implies
     * nothing about the other.
     */
    private boolean zhimaCertified;
    private boolean zhimaEpCertified;
    /**
     * Stays 0 when never set, so an unset score cannot be told from a real score of 0.
     */
    private int zhimaEpScore;
    private String zhimaEpCertName;
    private boolean fundingUser;
    /**
     * An unset value is 0, which under the codes in the class comment means not set up, even if
     * fundingUser is true.
     */
    private int fundingAccountType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isZhimaCertified() {
        return zhimaCertified;
    }

    public void setZhimaCertified(boolean zhimaCertified) {
        this.zhimaCertified = zhimaCertified;
    }

    public boolean isZhimaEpCertified() {
        return zhimaEpCertified;
    }

    public void setZhimaEpCertified(boolean zhimaEpCertified) {
        this.zhimaEpCertified = zhimaEpCertified;
    }

    public int getZhimaEpScore() {
        return zhimaEpScore;
    }

    public void setZhimaEpScore(int zhimaEpScore) {
        this.zhimaEpScore = zhimaEpScore;
    }

    public String getZhimaEpCertName() {
        return zhimaEpCertName;
    }

    public void setZhimaEpCertName(String zhimaEpCertName) {
        this.zhimaEpCertName = zhimaEpCertName;
    }

    /**
     * Boolean properties use the is- prefix of the JavaBeans convention instead of get-.
     */
    public boolean isFundingUser() {
        return fundingUser;
    }

    public void setFundingUser(boolean fundingUser) {
        this.fundingUser = fundingUser;
    }

    public int getFundingAccountType() {
        return fundingAccountType;
    }

    public void setFundingAccountType(int fundingAccountType) {
        this.fundingAccountType = fundingAccountType;
    }
}

package org.belsaria.pashanhu.biz.project.api.entity;

/**
 * A project as the search and the promoted list return it: the topic module's project bean plus the
 * fields of a search result card. href is the project page the card opens.
 */
public class Project extends org.belsaria.pashanhu.topic.data.model.Project {
    private String summary;
    private String href;
    private String organization;
    private String status;
    private int followNum;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }
}

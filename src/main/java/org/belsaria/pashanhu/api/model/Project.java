/*
 * Plain data for one project: identity, display text, favorite state and count, organization and
 * status.
 */
package org.belsaria.pashanhu.api.model;

public class Project {
    public long id;
    public String title;

    public String bannerImageURL;
    public String slogan;
    public String description;

    public boolean favorited;
    public int favorites;
    public String orgnization;
    public String status;
}

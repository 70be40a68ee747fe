/*
 * Describes an H5 package release as a version string, an MD5 digest and an absolute download URL,
 * with JSON keys renamed for Gson.
 */
package org.belsaria.pashanhu.api.model;

import com.google.gson.annotations.SerializedName;

public class H5PackageVersion {
    public String version;
    @SerializedName("html5_md5")
    public String md5;
    @SerializedName("abs_url")
    public String url;
}

/*
 * Holds the app update check result: a numeric version, a download link and whether updating is
 * mandatory, with JSON keys renamed for Gson.
 */
package org.belsaria.pashanhu.api.model;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
    public int version;
    @SerializedName("app_download_url")
    public String url;
    @SerializedName("android_force_update")
    public boolean forceUpdate;
}

/*
 * Holds the latest app version number, whether Android must update, and the download link, as
 * decoded by fastjson.
 */
package org.belsaria.pashanhu.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class VersionInfo {
    @JSONField(name = "version")
    public int version;
    @JSONField(name = "android_force_update")
    public boolean forceUpdate;
    @JSONField(name = "app_download_url")
    public String url;
}

/*
 * Holds the version record that fastjson fills; the JSONField names map the server's snake_case
 * keys.
 */
package org.belsaria.pashanhu.api;

import com.alibaba.fastjson.annotation.JSONField;

public class VersionInfo {
    @JSONField(name = "android_force_update")
    public boolean forceUpdate;

    @JSONField(name = "app_download_url")
    public String url;

    @JSONField(name = "version")
    public int version;
}

/*
 * Pairs an integer version with the app_download_url link for fastjson.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

public class VersionInfo {
    @JSONField(name = "version")
    public int version;

    @JSONField(name = "app_download_url")
    public String url;
}

// Stand-in for the Umeng share SDK's platform keys (not served by any registry): it keeps the
// app's keys per platform; the WeChat callback activity reads the WeChat app id from here.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    public static final String WEIXIN = "weixin";
    public static final String SINA = "sina";
    public static final String QZONE = "qzone";
    public static final String DING = "ding";
    public static final String ALIPAY = "alipay";

    private static final Map<String, String[]> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        put(WEIXIN, appId, appSecret);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        put(SINA, appKey, appSecret);
    }

    public static void setQQZone(String appId, String appKey) {
        put(QZONE, appId, appKey);
    }

    public static void setDing(String appId) {
        put(DING, appId, null);
    }

    public static void setAlipay(String appId) {
        put(ALIPAY, appId, null);
    }

    /** The app id/key set for a platform, or null. */
    public static synchronized String getAppId(String platform) {
        String[] keys = KEYS.get(platform);
        return keys == null ? null : keys[0];
    }

    private static synchronized void put(String platform, String appId, String secret) {
        KEYS.put(platform, new String[] {appId, secret});
    }
}

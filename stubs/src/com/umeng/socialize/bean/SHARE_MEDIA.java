// Stand-in for the Umeng share SDK's platform list (not served by any registry). Each platform
// names the Android package of its app, which ShareAction targets when it is installed.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    DINGTALK("com.alibaba.android.rimet"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.qzone"),
    SMS(null),
    MORE(null);

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    /** The platform app's package, or null when any app may take the share. */
    public String getPackageName() {
        return packageName;
    }
}

/*
 * Platform app ids, keys and secrets that JMFShareSDK.init passes to the Umeng platform
 * configuration and to the WeChat API.
 */
package org.belsaria.pashanhu.share;

public class ThirdAccountConstants {
    public static final class AppKey {
        public static final String WEIXIN = "YOUR_WEIXIN_APP_ID";
        public static final String WEIBO = "YOUR_WEIBO_APP_KEY";
        public static final String QQ = "YOUR_QQ_APP_ID";
        public static final String DINGDING = "YOUR_DINGTALK_APP_ID";
        public static final String ALIPAY = "YOUR_ALIPAY_APP_ID";
    }

    /**
     * Secrets paired with AppKey entries. DingTalk and Alipay are configured from an app key
     * alone, so they have no entry here.
     */
    public static final class AppSecret {
        public static final String WEIXIN = "YOUR_WEIXIN_APP_SECRET";
        public static final String WEIBO = "YOUR_WEIBO_APP_SECRET";
        public static final String QQ = "YOUR_QQ_APP_KEY";
    }
}

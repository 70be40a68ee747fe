/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.ui.ui.OauthAuthorizeActivity;

/**
 * Third-party sign-in. oauth() opens the authorization page for the platform; its result comes
 * back to the calling activity, which passes it to authorizeCallback. Login types: 1 Taobao,
 * 2 WeChat, 3 Weibo, 4 QQ.
 */
public class OauthService {

    public static final int REQUEST_CODE_OAUTH = 0xA11;
    public static final int CODE_CANCELLED = 10003;
    public static final int CODE_UNSUPPORTED = 10004;

    private final AccountStore store;
    private LoginCallback pendingCallback;
    private String pendingPlatform;

    OauthService(AccountStore store) {
        this.store = store;
    }

    public void oauth(Activity activity, int loginType, LoginCallback callback) {
        String platform = platformOf(loginType);
        if (platform == null) {
            callback.onFailure(CODE_UNSUPPORTED, "不支持的登录方式");
            return;
        }
        pendingCallback = callback;
        pendingPlatform = platform;
        Intent intent = new Intent(activity, OauthAuthorizeActivity.class);
        intent.putExtra(OauthAuthorizeActivity.EXTRA_PLATFORM, platform);
        activity.startActivityForResult(intent, REQUEST_CODE_OAUTH);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_OAUTH || pendingCallback == null) {
            return;
        }
        LoginCallback callback = pendingCallback;
        String platform = pendingPlatform;
        pendingCallback = null;
        String thirdPartyUser = data == null ? null : data.getStringExtra(OauthAuthorizeActivity.EXTRA_USER);
        if (resultCode != Activity.RESULT_OK || thirdPartyUser == null || thirdPartyUser.isEmpty()) {
            callback.onFailure(CODE_CANCELLED, "授权已取消");
            return;
        }
        callback.onSuccess(store.openSession(store.oauthAccount(platform, thirdPartyUser)));
    }

    private static String platformOf(int loginType) {
        switch (loginType) {
            case 1:
                return "taobao";
            case 2:
                return "wechat";
            case 3:
                return "weibo";
            case 4:
                return "qq";
            default:
                return null;
        }
    }
}

/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

/**
 * Login page: mobile ("login_id") and password, with links to register and reset the password,
 * and the third-party buttons of its OauthWidget ("oauth_taobao", "oauth_wechat", "oauth_weibo",
 * "oauth_qq"). After a successful login the callback given to showLogin gets the session; without
 * one, finishWithoutCallback() ends the page.
 */
public class LoginActivity extends SdkPageActivity {

    public static LoginCallback sLoginCallback;

    private static final String[] OAUTH_PLATFORMS = {"taobao", "wechat", "weibo", "qq"};

    protected View register;
    protected View resetPassword;

    private final LoginCallback sessionCallback = new LoginCallback() {
        @Override
        public void onSuccess(OpenAccountSession session) {
            LoginCallback callback = sLoginCallback;
            if (callback != null) {
                callback.onSuccess(session);
                finish();
            } else {
                finishWithoutCallback();
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            toast(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register = findViewById("register");
        resetPassword = findViewById("reset_password");
        findViewById("login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v);
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, OneStepRegisterActivity.class));
            }
        });
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });
        for (int i = 0; i < OAUTH_PLATFORMS.length; i++) {
            View button = findViewById("oauth_" + OAUTH_PLATFORMS[i]);
            if (button != null) {
                // Login types follow OauthService: 1 Taobao, 2 WeChat, 3 Weibo, 4 QQ.
                final int loginType = i + 1;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenAccountSDK.getService(OauthService.class).oauth(LoginActivity.this, loginType,
                                sessionCallback);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpenAccountSDK.getService(OauthService.class).authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_login";
    }

    public void login(View view) {
        OpenAccountSDK.getService(OpenAccountService.class).login(textOf("login_id"), textOf("password"),
                sessionCallback);
    }

    public void finishWithoutCallback() {
        finish();
    }
}

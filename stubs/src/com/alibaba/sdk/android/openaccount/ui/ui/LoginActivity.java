/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

/**
 * Login page: mobile ("login_id") and password, with links to register and reset the password.
 * After a successful login the callback given to showLogin gets the session; without one,
 * finishWithoutCallback() ends the page.
 */
public class LoginActivity extends SdkPageActivity {

    public static LoginCallback sLoginCallback;

    protected View register;
    protected View resetPassword;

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
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_login";
    }

    public void login(View view) {
        OpenAccountSDK.getService(OpenAccountService.class).login(textOf("login_id"), textOf("password"),
                new LoginCallback() {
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
                });
    }

    public void finishWithoutCallback() {
        finish();
    }
}

/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Second step of resetting a password: the new password, typed twice.
 */
public class ResetPasswordFillPasswordActivity extends SdkPageActivity {

    public static final String EXTRA_MOBILE = "mobile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById("next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_reset_password_fill_password";
    }

    private void submit() {
        String password = textOf("password");
        if (password.length() < 6) {
            toast("密码至少 6 位");
            return;
        }
        if (!password.equals(textOf("password_confirm"))) {
            toast("两次输入的密码不一致");
            return;
        }
        if (!store().resetPassword(getIntent().getStringExtra(EXTRA_MOBILE), password)) {
            toast("该手机号未注册");
            return;
        }
        toast("密码已重置");
        setResult(RESULT_OK);
        finish();
    }
}

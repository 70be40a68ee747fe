/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;

/**
 * First step of resetting a password: the account's mobile. The new password is set on the page
 * OpenAccountUIConfigs.MobileResetPasswordLoginFlow names (or the SDK's own).
 */
public class ResetPasswordActivity extends SdkPageActivity {

    private static final int REQUEST_FILL_PASSWORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById("next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_reset_password";
    }

    private void next() {
        String mobile = textOf("mobile");
        if (!isMobile(mobile)) {
            toast("请输入正确的手机号");
            return;
        }
        if (!store().hasMobile(mobile)) {
            toast("该手机号未注册");
            return;
        }
        Class<?> fillPage = OpenAccountUIConfigs.MobileResetPasswordLoginFlow.resetPasswordPasswordActivityClazz;
        Intent intent = new Intent(this, fillPage != null ? fillPage : ResetPasswordFillPasswordActivity.class);
        intent.putExtra(ResetPasswordFillPasswordActivity.EXTRA_MOBILE, mobile);
        startActivityForResult(intent, REQUEST_FILL_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILL_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

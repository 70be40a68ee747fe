/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

/**
 * Register page: mobile and password make a new open account, which is signed in at once. The
 * callback given to showRegister gets the session; without one, finishWithoutCancel() ends the page.
 */
public class OneStepRegisterActivity extends SdkPageActivity {

    public static LoginCallback sRegisterCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById("next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_register_one_step";
    }

    private void register() {
        String mobile = textOf("mobile");
        String password = textOf("password");
        if (!isMobile(mobile)) {
            toast("请输入正确的手机号");
            return;
        }
        if (password.length() < 6) {
            toast("密码至少 6 位");
            return;
        }
        String id = store().register(mobile, password);
        if (id == null) {
            toast("该手机号已注册");
            return;
        }
        OpenAccountSession session = store().openSession(id);
        LoginCallback callback = sRegisterCallback;
        if (callback != null) {
            callback.onSuccess(session);
            finish();
        } else {
            finishWithoutCancel();
        }
    }

    protected void finishWithoutCancel() {
        finish();
    }
}

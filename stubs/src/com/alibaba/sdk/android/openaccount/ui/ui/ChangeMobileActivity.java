/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;

/**
 * Moves the signed-in open account to a new mobile and renews its session.
 */
public class ChangeMobileActivity extends SdkPageActivity {

    private OpenAccountSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = OpenAccountSDK.getService(SessionManagerService.class).getSession();
        if (session == null) {
            toast("请先登录");
            finish();
            return;
        }
        findViewById("next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_change_mobile";
    }

    private void submit() {
        String mobile = textOf("mobile");
        if (!isMobile(mobile)) {
            toast("请输入正确的手机号");
            return;
        }
        if (!store().changeMobile(session.getUserId(), mobile)) {
            toast("该手机号已被使用");
            return;
        }
        store().openSession(session.getUserId());
        toast("手机号已更换");
        setResult(RESULT_OK);
        finish();
    }
}

/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.OneStepRegisterActivity;

/**
 * Opens the SDK's login and register pages, or the app's subclasses of them.
 */
public class OpenAccountUIService {

    public void showLogin(Context context, Class<?> activityClass, LoginCallback callback) {
        LoginActivity.sLoginCallback = callback;
        context.startActivity(new Intent(context, activityClass != null ? activityClass : LoginActivity.class));
    }

    public void showRegister(Context context, Class<?> activityClass, LoginCallback callback) {
        OneStepRegisterActivity.sRegisterCallback = callback;
        context.startActivity(new Intent(context,
                activityClass != null ? activityClass : OneStepRegisterActivity.class));
    }
}

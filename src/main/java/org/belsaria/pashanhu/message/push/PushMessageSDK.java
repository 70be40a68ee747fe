/*
 * Registration runs asynchronously on each init call. Only after it succeeds does the code look up
 * the login service, bind the current user if one is logged in, and add a listener that binds
 * every later login. Failures of registration or binding are only logged, with no retry.
 */
package org.belsaria.pashanhu.message.push;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import org.belsaria.pashanhu.common.data.model.User;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

/**
 * Starts the push service: registers this device, then binds the logged-in user's account so
 * pushes addressed to that user reach AliMsgReceiver. A later login binds the new account.
 */
public class PushMessageSDK {

    public static final String TAG = "PushMessageSDK";

    public static void init(Application application) {
        CloudPushService.getInstance().register(application, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "register push service success, deviceId: " + response);

                LoginComponentService loginService
                        = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
                // This check covers a login that happened before registration finished, since the
                // listener below only sees later changes.
                if (loginService.isLogin()) {
                    bindAccount(loginService.getCurrentUser());
                }

                // Only logins trigger a bind; a logout leaves the bound account unchanged here.
                loginService.addLoginStateChangedListener(isLogin -> {
                    if (isLogin) {
                        bindAccount(loginService.getCurrentUser());
                    }

                    return true;
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "register push service failed: " + errorCode + ", " + errorMessage);
            }
        });
    }

    /**
     * Pushes are addressed to the user name.
     */
    public static void bindAccount(User user) {
        // Returns without binding when there is no user.
        if (user == null) {
            return;
        }

        CloudPushService.getInstance().bindAccount(user.getUserName(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "bind push account success: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "bind push account failed: " + errorCode + ", " + errorMessage);
            }
        });
    }
}

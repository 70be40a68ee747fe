/*
 * Contract for the login component as it is reached through the service hub. It reports whether a
 * user is logged in and exposes the current user, device id, access token and IM credentials. It
 * opens the login, registration, password and mobile screens from a given Context. Registered
 * listeners hear of login state changes, and the callbacks report either success or an error code
 * with a message.
 */
package org.belsaria.pashanhu.servicehub.components;

import android.content.Context;

import org.belsaria.pashanhu.common.data.model.User;
import org.belsaria.pashanhu.servicehub.core.ComponentService;

public interface LoginComponentService extends ComponentService {
    boolean isLogin();

    void addLoginStateChangedListener(OnLoginStateChangedListener listener);

    boolean removeLoginStateChangedListener(OnLoginStateChangedListener listener);

    void login(Context context);

    void login(Context context, LoginCallback callback);

    void register(Context context);

    void register(Context context, LoginCallback callback);

    User getCurrentUser();

    String getCurrentDeviceId();

    String getCurrentAccessToken();

    String getImUsername();

    String getImPassword();

    void logout();

    void logout(LogoutCallback callback);

    void changePassword(Context context);

    void changeMobile(Context context);

    void forgetPassword(Context context);

    interface LoginCallback {
        void onSuccess();

        void onFailed(int errcode, String errmsg);
    }

    interface OnLoginStateChangedListener {
        boolean onLoginStateChanged(boolean isLogin);
    }

    interface LogoutCallback {
        void onSuccess();

        void onFailed(int errcode, String errmsg);
    }
}

/*
 * Implements the login service contract by handing each call to the JMFAccountManager singleton.
 * Building an instance adds a login route interceptor to the router. It starts OpenAccount SDK
 * setup in the background and swaps the SDK's widget layouts for the app's own. The login,
 * register and password calls open the manager's screens with the given context; the callback
 * variants pass the callback through. The token, device id and user getters check isLogin first
 * and fall back to "" or null.
 */
package org.belsaria.pashanhu.biz.login;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.InitResultCallback;
import com.alibaba.sdk.android.openaccount.ui.LayoutMapping;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.widget.CheckCodeInputBox;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithHistory;
import com.alibaba.sdk.android.openaccount.ui.widget.MobileInputBoxWithClear;
import com.alibaba.sdk.android.openaccount.ui.widget.NextStepButton;
import com.alibaba.sdk.android.openaccount.ui.widget.OauthWidget;
import com.alibaba.sdk.android.openaccount.ui.widget.PasswordInputBox;
import com.alibaba.sdk.android.openaccount.ui.widget.SmsCodeInputBox;

import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.ui.handler.LoginRouteInterceptor;
import org.belsaria.pashanhu.biz.login.ui.password.OAResetPasswordFillPasswordActivity;
import org.belsaria.pashanhu.common.data.model.User;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;

public class LoginComponentServiceImpl implements LoginComponentService {

    public LoginComponentServiceImpl() {
        ZRouter.getInstance().addInterceptor(new LoginRouteInterceptor());
        // asyncInit returns at once; the result is only logged, so the constructor neither waits
        // for it nor reacts to a failure.
        OpenAccountSDK.asyncInit(Globals.getApplication(), new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.d("OpenAccountInitializer", "OpenAccountSDK init success!!!");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("OpenAccountInitializer", "OpenAccountSDK init failed,error code:" + code + ",error msg:" +
                        msg);
            }
        });
        // Runs right after asyncInit is started, without waiting for the init callback.
        setupCustomViewConfig();
    }

    /**
     * Each LayoutMapping entry makes the SDK inflate the app layout for that widget class. The
     * last step sends the mobile reset-password flow to the app's own fill-password activity.
     */
    private void setupCustomViewConfig() {
        LayoutMapping.put(InputBoxWithClear.class, R.layout.ali_sdk_openaccount_input_box_custom);
        LayoutMapping.put(MobileInputBoxWithClear.class, R.layout.ali_sdk_openaccount_mobile_input_box_custom);
        LayoutMapping.put(NextStepButton.class, R.layout.ali_sdk_openaccount_next_step_custom);
        LayoutMapping.put(SmsCodeInputBox.class, R.layout.ali_sdk_openaccount_sms_code_input_box_custom);
        LayoutMapping.put(PasswordInputBox.class, R.layout.ali_sdk_openaccount_password_input_box_custom);
        LayoutMapping.put(CheckCodeInputBox.class, R.layout.ali_sdk_openaccount_check_code_input_box_custom);
        LayoutMapping.put(OauthWidget.class, R.layout.ali_sdk_openaccount_oauth_custom);
        LayoutMapping.put(InputBoxWithHistory.class, R.layout.ali_sdk_openaccount_input_box_with_history_custom);

        OpenAccountUIConfigs.MobileResetPasswordLoginFlow.resetPasswordPasswordActivityClazz =
                OAResetPasswordFillPasswordActivity.class;
    }

    @Override
    public void login(Context context) {
        JMFAccountManager.getInstance().openLogin(context);
    }

    @Override
    public void login(Context context, LoginCallback loginCallback) {
        JMFAccountManager.getInstance().openLogin(context, loginCallback);
    }

    @Override
    public void register(Context context) {
        JMFAccountManager.getInstance().openRegister(context);
    }

    @Override
    public void register(Context context, LoginCallback loginCallback) {
        JMFAccountManager.getInstance().openRegister(context, loginCallback);
    }

    @Override
    public void changePassword(Context context) {
        JMFAccountManager.getInstance().openChangePassword(context);
    }

    @Override
    public void changeMobile(Context context) {
        JMFAccountManager.getInstance().openChangeMobile(context);
    }

    @Override
    public void forgetPassword(Context context) {
        JMFAccountManager.getInstance().openForgetPassword(context);
    }

    @Override
    public boolean isLogin() {
        return JMFAccountManager.getInstance().isLogin();
    }

    @Override
    public void logout() {
        // Passes no callback, so the caller is not told when logout ends.
        JMFAccountManager.getInstance().logout(null);
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {
        JMFAccountManager.getInstance().logout(logoutCallback);
    }

    @Override
    public String getCurrentAccessToken() {
        // isLogin is checked before the account is read; a logged-out user gives "".
        return JMFAccountManager.getInstance().isLogin() ?
                JMFAccountManager.getInstance().getAccount().getAccessToken().getToken() :
                "";
    }

    @Override
    public String getCurrentDeviceId() {
        return JMFAccountManager.getInstance().isLogin() ? JMFAccountManager.getInstance().getAccount()
                .getAccessToken().getDeviceId() : "";
    }

    @Override
    public User getCurrentUser() {
        // Gives null, not an empty user, when no one is logged in.
        return JMFAccountManager.getInstance().isLogin() ? JMFAccountManager.getInstance().getAccount().getUser() :
                null;
    }

    @Override
    public String getImUsername() {
        // Reads the IM user name and password from the IM token on the current account.
        return JMFAccountManager.getInstance().getAccount().getImToken().getUserName();
    }

    @Override
    public String getImPassword() {
        return JMFAccountManager.getInstance().getAccount().getImToken().getPassword();
    }

    @Override
    public void addLoginStateChangedListener(OnLoginStateChangedListener listener) {
        JMFAccountManager.getInstance().addLoginStateChangedListener(listener);
    }

    @Override
    public boolean removeLoginStateChangedListener(OnLoginStateChangedListener listener) {
        // Returns the manager's boolean unchanged.
        return JMFAccountManager.getInstance().removeLoginStateChangedListener(listener);
    }
}

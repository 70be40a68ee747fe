/*
 * Customised login page on top of the Open Account SDK login screen, serving as the view for
 * OALoginPresenter. show stores the caller's callback in a static field and has the SDK UI service
 * open this class. finishWithoutCallback passes the SDK's current session to the presenter, which
 * answers through the loading, error, bindPhone and doneLogin methods. A binding page that returns
 * code 100 also ends in doneLogin, which fires the stored callback and closes the page.
 */
package org.belsaria.pashanhu.biz.login.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.alibaba.sdk.android.openaccount.ui.widget.TitleBar;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.ui.bind.RegisterBindPhoneActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;

/**
 * 自定义登录页
 * 相比于 sdk 原有登陆页，只对界面逻辑做了一点改动
 */
public class OALoginActivity extends LoginActivity implements OALoginMvpView {

    private OALoginPresenter mPresenter;
    private ProgressDialog mLoadingDialog;

    /**
     * Static so that show, which runs before the SDK creates the instance, can hand the callback
     * to it; each call to show replaces the previous callback.
     */
    private static LoginComponentService.LoginCallback mLoginCallback;


    /**
     * 阿里登陆页的入口
     *
     * @param context       上下文
     * @param loginCallback 登录回调
     */
    public static void show(Context context, LoginComponentService.LoginCallback loginCallback) {
        mLoginCallback = loginCallback;

        OpenAccountUIService openAccountUIService = OpenAccountSDK.getService(OpenAccountUIService.class);
        openAccountUIService.showLogin(context, OALoginActivity.class, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new OALoginPresenter();
        mPresenter.attachView(this);


        TitleBar titleBar = (TitleBar) findViewById("title_bar");
        titleBar.setTitle("");


        // resetPassword and register are views inherited from the SDK page; their click handlers
        // route both flows through JMFAccountManager.
        resetPassword.setOnClickListener((v) -> {
            JMFAccountManager.getInstance().openForgetPassword(this);
        });

        register.setOnClickListener((v) -> {
            JMFAccountManager.getInstance().openRegister(this, new LoginComponentService.LoginCallback() {
                @Override
                public void onSuccess() {
                    // A successful registration sends the user on to profile creation and closes
                    // this login page; a failed one is only logged.
                    Nav.from(OALoginActivity.this).to("/app/create_profile.html");
                    finish();
                }

                @Override
                public void onFailed(int code, String message) {
                    Log.d("Login", message);
                }
            });
        });
    }


    @Override
    protected void onDestroy() {
        // Detaching first clears the presenter's subscriptions, so no login result reaches this
        // page after it is destroyed.
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_login_custom";
    }

    /**
     * 直接完成登录，而不是回调给原始的 ~
     */
    @Override
    public void finishWithoutCallback() {
        SessionManagerService sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        OpenAccountSession session = sessionManagerService.getSession();
        if (session != null) {
            // With no session there is nothing to log in with, so the call returns without showing
            // loading and the page stays open.
            mPresenter.login(session);
        }
    }

    /**
     * 展示加载动画
     */
    @Override
    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            mLoadingDialog.setMessage("正在登录...");
        }
        mLoadingDialog.show();
    }

    /**
     * 隐藏加载动画
     */
    @Override
    public void hideLoading() {
        // Does nothing if loading was never shown or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示错误信息
     *
     * @param message 错误信息
     */
    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转绑定手机号页面
     *
     * @param openAccountId 授权用户id
     * @param authPlatform  授权平台
     */
    @Override
    public void bindPhone(String openAccountId, String authPlatform) {
        Intent intent = new Intent(this, RegisterBindPhoneActivity.class);
        intent.putExtra("openAccountId", openAccountId);
        intent.putExtra("authPlatform", authPlatform);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100: a binding page closed with back returns RESULT_CANCELED (0) and
        // leaves this page open, while success completes login using the account JMFAccountManager
        // holds.
        if (requestCode == 100 && resultCode == 100) {
            doneLogin(JMFAccountManager.getInstance().getAccount());
        }
    }

    @Override
    public void login(View view) {
        // Hides the soft keyboard before the SDK login runs; with no focused view there is no
        // window token to use, so that step is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        super.login(view);
    }

    /**
     * 登录完成，回调并关闭登录页
     */
    @Override
    public void doneLogin(@NonNull Account account) {
        // When no callback was stored, the page still closes.
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess();
        }
        finish();
    }
}

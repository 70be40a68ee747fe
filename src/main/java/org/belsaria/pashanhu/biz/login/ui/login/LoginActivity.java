/*
 * Login screen that accepts a mobile number and password or one of four third-party sign-ins, and
 * delegates the work to a presenter that reports back through the view methods here. A caller
 * opens it through show, which stores a callback in a static field; close, back and a completed
 * login report to that callback. An account that needs a phone number is sent to the bind screen
 * under request code 100, and a success result from that screen completes the login.
 */
package org.belsaria.pashanhu.biz.login.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.pluto.Pluto;

import im.ycz.zrouter.Nav;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.belsaria.pashanhu.biz.login.R;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.ui.bind.RegisterBindPhoneActivity;
import org.belsaria.pashanhu.common.widget.StylishBorderEditText;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.uikit.StylishButton;

public class LoginActivity extends AppCompatActivity implements LoginMvpView, View.OnClickListener {

    StylishBorderEditText mPhoneEdt;
    StylishBorderEditText mPasswordEdt;
    StylishButton mLoginBtn;

    private static final int USER_EXIT_LOGIN = 1;
    /**
     * Static so show can hand it over before the activity exists. Each show call replaces the
     * previous callback, and if show was never called it is null and the outcome paths skip
     * reporting.
     */
    private static LoginComponentService.LoginCallback mLoginCallback;

    private LoginPresenter mPresenter;
    private ProgressDialog mLoadingDialog;

    public static void show(Context context, LoginComponentService.LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the layout but attached only after every view is bound.
        mPresenter = new LoginPresenter();

        setContentView(R.layout.activity_login);

        mPhoneEdt = (StylishBorderEditText) findViewById(R.id.mobile_number);
        mPasswordEdt = (StylishBorderEditText) findViewById(R.id.password);
        mLoginBtn = (StylishButton) findViewById(R.id.login);

        mLoginBtn.setOnClickListener(this);

        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.tv_login_taobao).setOnClickListener(this);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        findViewById(R.id.tv_login_wechat).setOnClickListener(this);
        findViewById(R.id.tv_login_weibo).setOnClickListener(this);
        findViewById(R.id.reset_password).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        mPresenter.attachView(this);

        setupFormValidation();
    }

    /**
     * Each field's text is debounced for 100 ms and mapped to whether it is non-empty. The two
     * results are combined so the login button is enabled only while both fields hold text.
     * combineLatest emits nothing until both streams have emitted once, so the button keeps its
     * layout state until then.
     */
    private void setupFormValidation() {
        final Observable<Boolean> phoneObservable = mPhoneEdt.getTextWatchObservable()
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        return !s.isEmpty();
                    }
                });

        final Observable<Boolean> passwordObservable = mPasswordEdt.getTextWatchObservable()
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        return !s.isEmpty();
                    }
                });

        Observable.combineLatest(phoneObservable, passwordObservable,
                new BiFunction<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Boolean phone, @io.reactivex.annotations.NonNull Boolean password) throws Exception {
                        return phone && password;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean valid) throws Exception {
                        mLoginBtn.setEnabled(valid);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            // Both fields are passed on as typed, with no trimming or format check beyond the
            // non-empty rule that enables the button.
            String mobileNumber = mPhoneEdt.getText().toString();
            String password = mPasswordEdt.getText().toString();
            mPresenter.login(mobileNumber, password);
        } else if (id == R.id.register) {
            // A successful registration goes straight to the create-profile page and closes this
            // screen without calling the stored login callback.
            JMFAccountManager.getInstance().openRegister(this, new LoginComponentService.LoginCallback() {
                @Override
                public void onSuccess() {
                    Nav.from(LoginActivity.this).to("/app/create_profile.html");
                    finish();
                }

                @Override
                public void onFailed(int code, String desc) {
                    Log.d("Login", desc);
                }
            });
        } else if (id == R.id.reset_password) {
            JMFAccountManager.getInstance().openForgetPassword(this);
        } else if (id == R.id.close) {
            // Closing reports code 1 with a cancel message before finishing, so the caller learns
            // the screen was left without a login.
            if (mLoginCallback != null) {
                mLoginCallback.onFailed(USER_EXIT_LOGIN, "取消登录");
            }
            finish();
        } else {
            // Only the four third-party views reach this branch, because every other registered
            // click is matched above. Their ids map to methods 1 Taobao, 2 WeChat, 4 QQ and 3
            // Weibo, which the presenter passes to the OAuth service.
            int loginMethod = 0;
            if (id == R.id.tv_login_taobao) {
                loginMethod = 1;
            } else if (id == R.id.tv_login_wechat) {
                loginMethod = 2;
            } else if (id == R.id.tv_login_qq) {
                loginMethod = 4;
            } else if (id == R.id.tv_login_weibo) {
                loginMethod = 3;
            }
            mPresenter.login(LoginActivity.this, loginMethod);
        }
    }

    @Override
    public void showLoading() {
        // The dialog is built on first use and reused for later attempts.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("正在登录...");
        }
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showError(String message) {
        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bindPhone(String openAccountId, String authPlatform) {
        Intent intent = new Intent(LoginActivity.this, RegisterBindPhoneActivity.class);
        intent.putExtra("openAccountId", openAccountId);
        intent.putExtra("authPlatform", authPlatform);
        // Request code 100 is matched in onActivityResult, where only result code 100 from the
        // bind screen finishes the login.
        startActivityForResult(intent, 100);
    }

    @Override
    public void doneLogin() {
        // The callback hears of the success before the screen finishes.
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports code 1 only when a callback is stored, then falls through to the default
        // handling instead of consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLoginCallback != null) {
            mLoginCallback.onFailed(USER_EXIT_LOGIN, "用户退出登录");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * OA 回调
     */
    public void authorizeCallback(int requestCode, int responseCode, Intent data) {
        OauthService oauthService = Pluto.DEFAULT_INSTANCE.getBean(OauthService.class);
        // If no OAuth service bean is registered, the result is dropped.
        if (oauthService != null) {
            oauthService.authorizeCallback(requestCode, responseCode, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the bind screen; any other result code for it, such as a cancel, is
        // ignored and leaves this screen open. All other request codes are handed to the OAuth
        // service's authorizeCallback.
        if (requestCode == 100) {
            if (resultCode == 100) {
                doneLogin();
            }
        } else {
            authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching lets the presenter clear its pending login subscriptions so they no longer
        // drive this view.
        mPresenter.detachView();
        super.onDestroy();
    }
}

/*
 * One-step registration page built on the Open Account SDK, acting as the view for
 * OARegisterPresenter. show stores the caller's callback statically and opens this class through
 * the SDK UI service. finishWithoutCancel passes the SDK's current session to the presenter, whose
 * outcome arrives through the loading, error, bindPhone and doneRegister methods. A back press
 * reports a cancellation once and clears the callback, and a binding page returning code 100
 * completes registration.
 */
package org.belsaria.pashanhu.biz.login.ui.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.ui.OneStepRegisterActivity;

import org.belsaria.pashanhu.biz.login.ui.bind.RegisterBindPhoneActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;

/**
 * 注册页
 */
public class OARegisterActivity extends OneStepRegisterActivity implements OARegisterMvpView {

    private ProgressDialog mLoadingDialog;
    /**
     * Failure code passed to the callback when the user leaves with the back key.
     */
    private static final int USER_EXIT_REGISTER = 1;
    private OARegisterPresenter mPresenter;

    /**
     * Static so show can pass the callback to the instance the SDK creates; onKeyDown sets it to
     * null after reporting a cancellation.
     */
    private static LoginComponentService.LoginCallback mRegisterCallback;


    /**
     * 阿里注册页的入口
     *
     * @param context          上下文
     * @param registerCallback 注册回调
     */
    public static void show(Context context, LoginComponentService.LoginCallback registerCallback) {
        mRegisterCallback = registerCallback;
        OpenAccountUIService openAccountUIService = OpenAccountSDK.getService(OpenAccountUIService.class);
        openAccountUIService.showRegister(context, OARegisterActivity.class, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new OARegisterPresenter();
        mPresenter.attachView(this);

        titleBar.setTitle("  ");
    }

    @Override
    protected void onDestroy() {
        // Detaching clears the presenter's subscriptions, so results no longer reach this
        // destroyed page.
        mPresenter.detachView();
        super.onDestroy();
    }


    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_register_one_step_custom";
    }

    /**
     * 不结束页面，直接用当前会话完成注册
     */
    @Override
    protected void finishWithoutCancel() {
        SessionManagerService sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        OpenAccountSession openAccountSession = sessionManagerService.getSession();
        // Without a session nothing is registered and the page stays open.
        if (openAccountSession != null) {
            mPresenter.register(openAccountSession);
        }
    }


    @Override
    public void showLoading() {
        // The dialog is created once and reused across calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("正在注册...");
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
        // Extras go through a Bundle with the same keys the login page uses, so the binding page
        // reads them the same way from either caller.
        Bundle bundle = new Bundle();
        bundle.putString("openAccountId", openAccountId);
        bundle.putString("authPlatform", authPlatform);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * 注册完成
     */
    @Override
    public void doneRegister() {

        // If the user pressed back earlier, the callback is already null, so a later success only
        // closes the page.
        if (mRegisterCallback != null) {
            mRegisterCallback.onSuccess();
        }

        finish();
    }

    /**
     * 按返回键退出注册时，通知回调注册已取消
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Runs before the base class handles the key. The first back press reports a cancellation,
        // even one that does not close the page, and no later outcome is reported after it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRegisterCallback != null) {
                mRegisterCallback.onFailed(USER_EXIT_REGISTER, "取消注册");
                mRegisterCallback = null;
            }
        }

        // The key is still passed on, so back keeps whatever behaviour the base page gives it.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result 100 counts as a completed binding; a cancelled binding page
        // leaves registration open.
        if (requestCode == 100 && resultCode == 100) {
            doneRegister();
        }
    }
}

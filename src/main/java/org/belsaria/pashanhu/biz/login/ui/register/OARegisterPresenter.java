/*
 * Completes a one-step registration by logging in to the app's backend with the Open Account
 * session. register subscribes to the login service. When the backend asks for a phone binding, it
 * either binds directly with the SDK user's mobile number or sends the user to the binding page.
 * Both successful paths end in doAfterRegistered, and every subscription sits in
 * mCompositeDisposable so detachView can cancel it.
 */
package org.belsaria.pashanhu.biz.login.ui.register;

import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;

import io.reactivex.disposables.CompositeDisposable;

import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.api.exception.NeedBindException;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.manage.service.LoginManager;
import org.belsaria.pashanhu.biz.login.manage.service.OpenAccountLoginServiceImpl;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;

public class OARegisterPresenter extends BasePresenter<OARegisterMvpView> {

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    @Override
    public void detachView() {
        // Disposing before detaching means no callback runs after the view is gone.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        super.detachView();
    }


    /**
     * 调用登录相关接口
     *
     * @param openAccountSession session
     */
    public void register(OpenAccountSession openAccountSession) {

        OpenAccountLoginServiceImpl openAccountLoginService = LoginManager.getInstance()
                .getLoginService(OpenAccountLoginServiceImpl.class);

        mCompositeDisposable.add(openAccountLoginService
                .loginByOpenAccountSession(openAccountSession)
                .doFinally(() -> getMvpView().hideLoading())
                .subscribe((account) -> {
                    doAfterRegistered(account);
                }, (t) -> {
                    if (t instanceof NeedBindException) {
                        Account account = ((NeedBindException) t).getAccount();
                        OpenAccountSession os = OpenAccountSDK.getService(SessionManagerService.class).getSession();
                        String mobile = os.getUser().mobile;
                        // Direct binding needs a non-empty mobile on the SDK user and the platform
                        // exactly DEFAULT; for example, a DEFAULT account whose user has no mobile
                        // goes to the binding page instead.
                        if (!TextUtils.isEmpty(mobile) && account.getAuthPlatform().equals("DEFAULT")) {
                            // The account's third-party id, not the session user id, identifies
                            // the user here.
                            bindPhoneDirectly(mobile, account.getThirdAccountId(), account.getAuthPlatform());
                        } else {
                            // 无法直接绑定时，由用户填写手机号进行绑定
                            getMvpView().bindPhone(OpenAccountSDK.getService(SessionManagerService.class).getSession().getUserId(),
                                    account.getAuthPlatform());
                        }
                    } else {
                        // Errors with an empty message are shown by their description instead.
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            getMvpView().showError(t.getMessage());
                        } else {
                            getMvpView().showError(t.toString());
                        }
                    }
                }));
    }

    private void bindPhoneDirectly(String mobile, String openUserId, String authPlatform) {
        getMvpView().showLoading();

        // Added to the same composite, so detachView also cancels the binding request.
        mCompositeDisposable.add(LoginApi.bindUser(mobile, openUserId, authPlatform)
                .doFinally(() -> getMvpView().hideLoading())
                .subscribe((account) -> {
                    doAfterRegistered(account);
                }, (t) -> {
                    // Binding failures with an empty message are shown by their description.
                    if (!TextUtils.isEmpty(t.getMessage())) {
                        getMvpView().showError(t.getMessage());
                    } else {
                        getMvpView().showError(t.toString());
                    }
                }));
    }

    /**
     * Shared end of both successful paths: store the account, notify listeners of the login, then
     * let the view finish.
     */
    private void doAfterRegistered(Account account) {
        JMFAccountManager.getInstance().updateAccount(account);
        JMFAccountManager.getInstance().notifyListeners(true);
        // doFinally also hides loading; the view only dismisses a dialog that is showing, so the
        // repeated call has no effect.
        getMvpView().hideLoading();
        getMvpView().doneRegister();
    }
}

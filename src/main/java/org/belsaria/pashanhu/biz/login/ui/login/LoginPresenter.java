/*
 * Runs login for the screen. The mobile-and-password login and the OAuth login both end in the
 * same shared observer. On success it stores the account and reports done; a NeedBindException
 * becomes a request to bind a phone. Subscriptions are gathered in one composite that detachView
 * clears.
 */
package org.belsaria.pashanhu.biz.login.ui.login;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.pluto.Pluto;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.belsaria.pashanhu.biz.login.data.api.exception.NeedBindException;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.manage.service.LoginManager;
import org.belsaria.pashanhu.biz.login.manage.service.LoginService;
import org.belsaria.pashanhu.biz.login.manage.service.OpenAccountLoginServiceImpl;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;

public class LoginPresenter extends BasePresenter<LoginMvpView> {
    /**
     * One observer serves every attempt, and each subscription adds its own disposable, so
     * repeated logins all stay tracked until detach.
     */
    private Observer<Account> mLoginObserver = new Observer<Account>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            mCompositeDisposable.add(disposable);
            getMvpView().showLoading();
        }

        @Override
        public void onNext(Account account) {
            // doAfterLogin runs first, so the view is told the login is done, and may finish,
            // before the loading dialog is hidden.
            doAfterLogin(account);
            getMvpView().hideLoading();
        }

        @Override
        public void onError(Throwable e) {
            getMvpView().hideLoading();
            // The open account id comes from the SDK's current session user id, and the platform
            // comes from the account carried by the exception.
            if (e instanceof NeedBindException) {
                getMvpView().bindPhone(OpenAccountSDK.getService(SessionManagerService.class).getSession().getUserId(),
                        ((NeedBindException) e).getAccount().getAuthPlatform());
            } else if (!TextUtils.isEmpty(e.getMessage())){
                getMvpView().showError(e.getMessage());
            } else {
                getMvpView().showError(e.toString());
            }
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Declared after the observer, but the observer reads it only when a subscription starts, by
     * which time field initialisation has finished.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        if (mCompositeDisposable != null) {
            // clear disposes the current subscriptions but leaves the composite usable, whereas
            // after dispose any later addition would be disposed at once.
            mCompositeDisposable.clear();
        }
    }

    public void login(String mobileNumber, String password) {
        LoginService loginService = LoginManager.getInstance().getLoginService(OpenAccountLoginServiceImpl.class);
        loginService.loginByMobile(mobileNumber, password).subscribe(mLoginObserver);
    }

    public void login(Activity activity, int loginMethod) {
        // With no OAuth service bean registered, the call does nothing and the view gets no
        // feedback.
        OauthService oauthService = Pluto.DEFAULT_INSTANCE.getBean(OauthService.class);
        if (oauthService != null) {
            oauthService.oauth(activity, loginMethod, new LoginCallback() {

                @Override
                public void onSuccess(OpenAccountSession session) {
                    OpenAccountLoginServiceImpl loginService =
                            LoginManager.getInstance().getLoginService(OpenAccountLoginServiceImpl.class);
                    loginService.loginByOpenAccountSession(session).subscribe(mLoginObserver);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // SDK failures never reach the observer, so no loading dialog was shown and
                    // only the message is displayed.
                    getMvpView().showError(msg);
                }
            });
        }
    }

    private void doAfterLogin(Account account) {
        JMFAccountManager.getInstance().updateAccount(account);
        JMFAccountManager.getInstance().notifyListeners(true);
        getMvpView().doneLogin();
    }
}

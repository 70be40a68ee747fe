/*
 * Logs in to the app's backend with an Open Account SDK session and drives the login view through
 * one shared observer. login gets the login service from LoginManager and subscribes
 * mLoginObserver, whose subscriptions are kept in mCompositeDisposable so detachView can cancel
 * them. Success stores the account and notifies listeners before the view hears of it, and failure
 * either opens phone binding or shows an error.
 */
package org.belsaria.pashanhu.biz.login.ui.login;

import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.belsaria.pashanhu.biz.login.data.api.exception.NeedBindException;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.manage.service.LoginManager;
import org.belsaria.pashanhu.biz.login.manage.service.OpenAccountLoginServiceImpl;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;

public class OALoginPresenter extends BasePresenter<OALoginMvpView> {

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    @Override
    public void detachView() {
        super.detachView();
        if (mCompositeDisposable != null) {
            // Clearing disposes every running login, so the observer no longer calls a detached
            // view.
            mCompositeDisposable.clear();
        }
    }


    /**
     * 登录观察者
     */
    private Observer<Account> mLoginObserver = new Observer<Account>() {

        @Override
        public void onSubscribe(Disposable d) {
            mCompositeDisposable.add(d);
            getMvpView().showLoading();
        }

        @Override
        public void onNext(Account user) {
            // 保存用户信息
            JMFAccountManager.getInstance().updateAccount(user);
            // 发送登录成功广播
            JMFAccountManager.getInstance().notifyListeners(true);

            // The account is saved before doneLogin, so the caller's success callback can already
            // read it from JMFAccountManager.
            getMvpView().hideLoading();
            getMvpView().doneLogin(user);
        }

        @Override
        public void onError(Throwable t) {
            getMvpView().hideLoading();

            if (t instanceof NeedBindException) {
                // A NeedBindException sends the user to phone binding; the id comes from the SDK
                // session and the platform from the account the exception carries.
                getMvpView().bindPhone(OpenAccountSDK.getService(SessionManagerService.class).getSession().getUserId(),
                        ((NeedBindException) t).getAccount().getAuthPlatform());
            } else {
                // Errors with an empty message are shown by their description instead.
                if (!TextUtils.isEmpty(t.getMessage())) {
                    getMvpView().showError(t.getMessage());
                } else {
                    getMvpView().showError(t.toString());
                }
            }
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * 调用登录相关接口
     *
     * @param openAccountSession session
     */
    public void login(OpenAccountSession openAccountSession) {
        OpenAccountLoginServiceImpl openAccountLoginService = LoginManager.getInstance()
                .getLoginService(OpenAccountLoginServiceImpl.class);
        openAccountLoginService.loginByOpenAccountSession(openAccountSession).subscribe(mLoginObserver);
    }

}

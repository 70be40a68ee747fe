/*
 * Turns a mobile number and password into the app Account in two steps. The OpenAccount SDK's
 * callback login is wrapped as an Observable of the session, and flatMap passes that session to
 * loginByOpenAccountSession, which asks the backend to validate its token. SDK failures reach the
 * subscriber as APIException; backend failures come through the LoginApi observable.
 */
package org.belsaria.pashanhu.biz.login.manage.service;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.common.api.APIException;

/**
 * Signs in to OpenAccount, then has the backend validate the session token and return the app
 * account (LoginApi.openAccountTokenValidate).
 */
public class OpenAccountLoginServiceImpl implements LoginService {

    @Override
    public Observable<Account> loginByMobile(final String mobile, final String password) {
        // Observable.create runs subscribe once per subscriber, so nothing happens until
        // subscription, and every new subscription makes a fresh SDK login call.
        return Observable.create(new ObservableOnSubscribe<OpenAccountSession>() {
            @Override
            public void subscribe(final ObservableEmitter<OpenAccountSession> emitter) throws Exception {
                OpenAccountSDK.getService(OpenAccountService.class).login(mobile, password, new LoginCallback() {
                    @Override
                    public void onSuccess(OpenAccountSession session) {
                        // Exactly one session is emitted before completion, so flatMap starts one
                        // backend validation per successful login.
                        emitter.onNext(session);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The SDK's code and message are kept in the exception; flatMap never
                        // runs, so the subscriber's onError sees this error directly.
                        emitter.onError(new APIException(code, msg));
                    }
                });
            }
        }).flatMap(new Function<OpenAccountSession, ObservableSource<Account>>() {
            @Override
            public ObservableSource<Account> apply(OpenAccountSession session) throws Exception {
                return loginByOpenAccountSession(session);
            }
        });
    }

    @Override
    public Observable<Account> loginByOpenAccountSession(OpenAccountSession session) {
        // Only the session's token is sent on; a null session throws NullPointerException here
        // rather than producing an error in the stream.
        return LoginApi.openAccountTokenValidate(session.getToken());
    }
}

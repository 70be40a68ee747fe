package org.belsaria.pashanhu.biz.login.manage.service;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import io.reactivex.Observable;

import org.belsaria.pashanhu.biz.login.data.model.Account;

/**
 * A way of signing in that ends with the app's Account. An account with no phone bound yet fails
 * with NeedBindException.
 */
public interface LoginService {

    Observable<Account> loginByMobile(String mobile, String password);

    Observable<Account> loginByOpenAccountSession(OpenAccountSession session);
}

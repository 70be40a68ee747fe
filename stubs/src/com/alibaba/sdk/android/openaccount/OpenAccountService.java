/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;

/**
 * Sign-in with mobile and password, without the SDK's pages.
 */
public class OpenAccountService {

    public static final int CODE_EMPTY_INPUT = 10001;
    public static final int CODE_WRONG_PASSWORD = 10002;

    private final AccountStore store;

    OpenAccountService(AccountStore store) {
        this.store = store;
    }

    public void login(String loginId, String password, LoginCallback callback) {
        if (loginId == null || loginId.isEmpty() || password == null || password.isEmpty()) {
            callback.onFailure(CODE_EMPTY_INPUT, "请输入手机号和密码");
            return;
        }
        String id = store.checkPassword(loginId, password);
        if (id == null) {
            callback.onFailure(CODE_WRONG_PASSWORD, "手机号或密码错误");
            return;
        }
        callback.onSuccess(store.openSession(id));
    }
}

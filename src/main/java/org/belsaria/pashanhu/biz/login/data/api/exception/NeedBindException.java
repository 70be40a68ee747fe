package org.belsaria.pashanhu.biz.login.data.api.exception;

import org.belsaria.pashanhu.biz.login.data.model.Account;

/**
 * Thrown when the backend knows the open account but no app user is bound to it yet. The partial
 * account carries the auth platform and third-party id needed for binding a phone.
 */
public class NeedBindException extends Exception {

    private final Account mAccount;

    public NeedBindException(Account account) {
        super("需要绑定手机号");
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }
}

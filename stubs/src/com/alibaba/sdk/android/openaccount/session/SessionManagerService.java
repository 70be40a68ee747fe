/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.session;

import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

/**
 * The last signed-in session, kept across restarts.
 */
public class SessionManagerService {

    private final AccountStore store;

    public SessionManagerService(AccountStore store) {
        this.store = store;
    }

    public OpenAccountSession getSession() {
        return store.getSession();
    }
}

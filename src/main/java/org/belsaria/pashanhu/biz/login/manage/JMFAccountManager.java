/*
 * Keeps the current account in memory and in Hawk under one key, loading it once when the
 * singleton is first made. updateAccount() and logout() change both copies. updateAccount() does
 * not notify listeners, so notifyListeners is a separate public step, while logout notifies on its
 * own. The open methods start the login, register, password and mobile pages.
 */
package org.belsaria.pashanhu.biz.login.manage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.ui.bind.OAChangeMobileActivity;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.biz.login.ui.password.OAResetPasswordActivity;
import org.belsaria.pashanhu.biz.login.ui.register.OARegisterActivity;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;

/**
 * Holds the signed-in account. It is saved in Hawk, so it is still there after the app restarts,
 * until logout removes it. Also opens the account pages and tells listeners about login and logout.
 */
public class JMFAccountManager {

    private static final String KEY_ACCOUNT = "login_account";

    private static JMFAccountManager sInstance;

    private Account mAccount;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    private final List<LoginComponentService.OnLoginStateChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public static synchronized JMFAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new JMFAccountManager();
        }
        return sInstance;
    }

    /**
     * Hawk must be set up before the first getInstance() call, since the constructor reads from
     * it.
     */
    private JMFAccountManager() {
        // The account saved by the last run, or null.
        mAccount = Hawk.get(KEY_ACCOUNT);
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * An account without an access token, like the partial one from a need-bind reply, counts as
     * logged out.
     */
    public boolean isLogin() {
        return mAccount != null && mAccount.getAccessToken() != null
                && !TextUtils.isEmpty(mAccount.getAccessToken().getToken());
    }

    public void updateAccount(Account account) {
        mAccount = account;
        Hawk.put(KEY_ACCOUNT, account);
    }

    public void notifyListeners(boolean isLogin) {
        // Listeners run on the calling thread, in the order they were added.
        for (LoginComponentService.OnLoginStateChangedListener listener : mListeners) {
            listener.onLoginStateChanged(isLogin);
        }
    }

    public void addLoginStateChangedListener(LoginComponentService.OnLoginStateChangedListener listener) {
        // Duplicates, by equals, are ignored, so a listener is called once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean removeLoginStateChangedListener(LoginComponentService.OnLoginStateChangedListener listener) {
        // Returns whether the listener was registered.
        return mListeners.remove(listener);
    }

    /**
     * Revokes the token on the backend, then forgets the account. On failure the account stays.
     */
    public void logout(final LoginComponentService.LogoutCallback callback) {
        LoginApi.logout().subscribe(new Consumer<APIResult>() {
            @Override
            public void accept(APIResult result) throws Exception {
                // The account is cleared before listeners run, so a listener that calls isLogin()
                // sees false.
                mAccount = null;
                Hawk.delete(KEY_ACCOUNT);
                notifyListeners(false);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                if (callback != null) {
                    // Codes come only from APIException; any other Throwable reports -1 with its
                    // message.
                    callback.onFailed(e instanceof APIException ? ((APIException) e).getCode() : -1, e.getMessage());
                }
            }
        });
    }

    public void openLogin(Context context) {
        openLogin(context, null);
    }

    public void openLogin(Context context, LoginComponentService.LoginCallback callback) {
        // The callback may be null, as the one-argument overload passes it.
        OALoginActivity.show(context, callback);
    }

    public void openRegister(Context context) {
        openRegister(context, null);
    }

    public void openRegister(Context context, LoginComponentService.LoginCallback callback) {
        OARegisterActivity.show(context, callback);
    }

    public void openForgetPassword(Context context) {
        context.startActivity(new Intent(context, OAResetPasswordActivity.class));
    }

    /**
     * A new password is set through the same mobile reset flow as a forgotten one.
     */
    public void openChangePassword(Context context) {
        context.startActivity(new Intent(context, OAResetPasswordActivity.class));
    }

    public void openChangeMobile(Context context) {
        context.startActivity(new Intent(context, OAChangeMobileActivity.class));
    }
}

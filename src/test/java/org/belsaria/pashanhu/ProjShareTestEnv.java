package org.belsaria.pashanhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.common.hybrid.StandIn;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.robolectric.RuntimeEnvironment;

/**
 * The app started on the testing environment against the backend stand-in (see StandIn), a login
 * as the app does it, and a wait for the app's background calls.
 */
public final class ProjShareTestEnv {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStandIn server;

    public ProjShareTestEnv() {
        // Static singletons outlive a Robolectric test; a new test is a fresh process.
        resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
        resetStatic(JMFAccountManager.class.getName(), "sInstance");
        server = StandIn.start();
    }

    /** Logs in as the app does after a successful login: an open account bound on the backend. */
    public Account loggedIn(String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.register(mobile, "secret123"));
        await(LoginApi.openAccountTokenValidate(session.getToken()).onErrorResumeNext(Observable.<Account>empty()));
        Account account = await(LoginApi.bindUser(mobile, session.getUserId(), "DEFAULT"));
        JMFAccountManager.getInstance().updateAccount(account);
        JMFAccountManager.getInstance().notifyListeners(true);
        return account;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests run on io threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a while, for answers already on their way. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The last value of the observable, once it has completed. */
    public static <T> T await(Observable<T> observable) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        observable.subscribe(value::set, e -> {
            error.set(e);
            done.set(true);
        }, () -> done.set(true));
        await(done::get);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }

    private static void resetStatic(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

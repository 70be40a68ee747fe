package org.belsaria.pashanhu.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.belsaria.pashanhu.JMFApplication;
import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the message tests share: the backend stand-in, the app's start on the testing environment,
 * a logged-in user, and helpers to wait for the app's background calls.
 */
final class MessageTestEnv {

    final Application app = RuntimeEnvironment.getApplication();
    final BackendStandIn server;

    MessageTestEnv() {
        server = startServer();
        // Static singletons outlive a Robolectric test; a new test is a fresh process.
        resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
        resetStatic(JMFAccountManager.class.getName(), "sInstance");
        // The app's start again, on the testing environment (the backend stand-in) that the
        // stored isProduction flag selects.
        Hawk.put("isProduction", false);
        ((JMFApplication) app).initialize();
        idle();
    }

    MessageComponentService messageService() {
        return ServiceHub.getInstance().getComponentService(MessageComponentService.class);
    }

    LoginComponentService loginService() {
        return ServiceHub.getInstance().getComponentService(LoginComponentService.class);
    }

    /**
     * Logs in as the app does after a successful login: an open account with this mobile, bound on
     * the backend (a new user finds the backend's welcome and circle invitation messages).
     */
    Account loggedIn(String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.register(mobile, "secret123"));
        await(LoginApi.openAccountTokenValidate(session.getToken()).onErrorResumeNext(Observable.<Account>empty()));
        Account account = await(LoginApi.bindUser(mobile, session.getUserId(), "DEFAULT"));
        JMFAccountManager.getInstance().updateAccount(account);
        JMFAccountManager.getInstance().notifyListeners(true);
        return account;
    }

    /** The user logs in again with the password of loggedIn (a new session token). */
    Account loginAgain(String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.checkPassword(mobile, "secret123"));
        Account account = await(LoginApi.openAccountTokenValidate(session.getToken()));
        switchTo(account);
        return account;
    }

    /** Back to an account that logged in earlier (another user's session ends). */
    void switchTo(Account account) {
        JMFAccountManager.getInstance().updateAccount(account);
        JMFAccountManager.getInstance().notifyListeners(true);
    }

    /** The message tab as HomeActivity shows it. */
    Fragment openMessageTab() {
        Fragment tab = messageService().getMessageHubFragment();
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        return tab;
    }

    static <T> T await(Observable<T> observable) {
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final boolean[] done = {false};
        observable.subscribe(value::set, e -> {
            error.set(e);
            done[0] = true;
        }, () -> done[0] = true);
        waitUntil(() -> done[0]);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }


    /** Other test runs on this machine may hold the port for a while. */
    private static BackendStandIn startServer() {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return BackendStandIn.start(18443);
            } catch (IllegalStateException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    void stop() {
        server.stop();
    }

    /** The URL the app opened last (Nav hands in-app links to the route activity). */
    String nextOpenedUrl() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** Starts the activity the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's calls go through Schedulers.io). */
    static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
                idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void resetStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

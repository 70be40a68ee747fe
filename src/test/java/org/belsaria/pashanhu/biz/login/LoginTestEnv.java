package org.belsaria.pashanhu.biz.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the login tests share: the backend stand-in, the parts of the app's start that the login
 * module needs, and small helpers to drive screens and wait for the app's background calls.
 */
final class LoginTestEnv {

    static final String PASSWORD = "secret123";

    final Application app = RuntimeEnvironment.getApplication();
    final BackendStandIn server;

    LoginTestEnv() {
        server = startServer();
        // Static singletons outlive a Robolectric test; a new test is a fresh process.
        resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
        restartAccountManager();
        Globals.setApplication(app);
        Hawk.init(app).build();
        // The environment and router as the app's config step sets them up (testing domains).
        JMFEnvironment.init(app.getString(R.string.config_domain_production), app.getString(R.string.config_domain_testing),
                app.getString(R.string.config_api_domain_production), app.getString(R.string.config_api_domain_testing),
                app.getString(R.string.config_static_domain_production), app.getString(R.string.config_static_domain_testing));
        JMFEnvironment.setRunAsProduction(false);
        ZRouter.from(app).assets(app.getString(R.string.config_route_asset)).scheme(JMFEnvironment.getScheme())
                .domain(JMFEnvironment.getDomain()).accept(Collections.singleton(JMFEnvironment.getDomain()))
                .defaultRoute(new ZRoute("default", Activity.class)).routeActivity(ZRouteActivity.class).initialize();
        new LoginAppModule().install();
        idle();
    }

    /** The screen the user is on when an account page opens. */
    Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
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

    LoginComponentService loginService() {
        return ServiceHub.getInstance().getComponentService(LoginComponentService.class);
    }

    /** The next run of the app reads the account back from storage. */
    static void restartAccountManager() {
        resetStatic(JMFAccountManager.class.getName(), "sInstance");
    }

    /**
     * An account that already exists: open account with this mobile and password, bound on the
     * backend. The app stays logged out.
     */
    Account existingAccount(String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.register(mobile, PASSWORD));
        await(LoginApi.openAccountTokenValidate(session.getToken()).onErrorResumeNext(Observable.<Account>empty()));
        return await(LoginApi.bindUser(mobile, session.getUserId(), "DEFAULT"));
    }

    /** Logs in as the app does after a successful login (for jobs that start logged in). */
    Account loggedIn(String mobile) {
        Account account = existingAccount(mobile);
        JMFAccountManager.getInstance().updateAccount(account);
        JMFAccountManager.getInstance().notifyListeners(true);
        return account;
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

    private static final Map<Activity, Intent> sRequests = new HashMap<>();

    /** Starts the activity `from` asked for with startActivityForResult. */
    static <T extends Activity> T startNextFor(Activity from, Class<T> expected) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && !expected.getName().equals(next.intent.getComponent().getClassName()));
        if (next == null) {
            throw new AssertionError("expected " + expected.getName() + " to be started for a result");
        }
        T child = Robolectric.buildActivity(expected, next.intent).setup().get();
        sRequests.put(child, next.intent);
        return child;
    }

    /** Hands the finished child's result back to `from`, as Android does. */
    static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(sRequests.remove(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Whether `from` has started `expected` for a result (without taking it). */
    static boolean startedFor(Activity from, Class<?> expected) {
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        return next != null && expected.getName().equals(next.intent.getComponent().getClassName());
    }

    /** A third-party (WeChat) account whose phone was bound on an earlier login. */
    void existingThirdPartyAccount(String thirdPartyUser, String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.oauthAccount("wechat", thirdPartyUser));
        await(LoginApi.openAccountTokenValidate(session.getToken()).onErrorResumeNext(Observable.<Account>empty()));
        String cookie = (String) await(LoginApi.sendCode(mobile, "change_mobile", false)).get("cookie");
        await(LoginApi.verifyCode(cookie, server.lastSmsCode(mobile), mobile, "change_mobile"));
        await(LoginApi.bindUser(mobile, session.getUserId(), "DEFAULT"));
    }

    static void type(View field, String text) {
        ((TextView) field).setText(text);
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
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

    private static void resetStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

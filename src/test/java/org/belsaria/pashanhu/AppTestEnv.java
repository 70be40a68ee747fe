package org.belsaria.pashanhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.manage.service.LoginManager;
import org.belsaria.pashanhu.biz.login.manage.service.OpenAccountLoginServiceImpl;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the tests share once the app has started itself (robolectric.properties). With
 * {@code @Config(application = TestingJMFApplication.class)} the rule runs the backend stand-in on
 * the testing domain's port; it starts screens as Android would and destroys them after the test,
 * logs users in through the app's login service, and waits for the app's background calls.
 */
public class AppTestEnv extends ExternalResource {

    public static final String PASSWORD = "secret123";

    public final Application app = RuntimeEnvironment.getApplication();
    public BackendStandIn server;
    private final boolean backend;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final Map<Activity, Intent> requests = new HashMap<>();

    public AppTestEnv() {
        this(true);
    }

    private AppTestEnv(boolean backend) {
        this.backend = backend;
    }

    /** For tests of the production start, which reach no backend. */
    public static AppTestEnv withoutBackend() {
        return new AppTestEnv(false);
    }

    @Override
    protected void before() throws InterruptedException {
        if (backend) {
            // Other test runs on this machine may hold the port for a while.
            long end = System.currentTimeMillis() + 600000;
            while (server == null) {
                try {
                    server = BackendStandIn.start(BackendStandIn.DEFAULT_PORT);
                } catch (IllegalStateException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
        }
        idle();
    }

    @Override
    protected void after() {
        // Closing the screens ends their delayed work before the next test.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        if (server != null) {
            server.stop();
        }
    }

    public LoginComponentService loginService() {
        return ServiceHub.getInstance().getComponentService(LoginComponentService.class);
    }

    /** An open account with this mobile and PASSWORD, bound on the backend; the app stays logged out. */
    public Account existingAccount(String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.register(mobile, PASSWORD));
        await(LoginApi.openAccountTokenValidate(session.getToken()).onErrorResumeNext(Observable.<Account>empty()));
        return await(LoginApi.bindUser(mobile, session.getUserId(), "DEFAULT"));
    }

    /** Logs in with mobile and password as the login page does (for jobs that start logged in). */
    public Account loggedIn(String mobile) {
        existingAccount(mobile);
        return login(mobile);
    }

    /** The login page's steps: the login service, then the account manager takes the account. */
    public Account login(String mobile) {
        OpenAccountLoginServiceImpl service = LoginManager.getInstance().getLoginService(OpenAccountLoginServiceImpl.class);
        Account account = await(service.loginByMobile(mobile, PASSWORD));
        JMFAccountManager.getInstance().updateAccount(account);
        JMFAccountManager.getInstance().notifyListeners(true);
        return account;
    }

    /** A third-party (Taobao) account whose phone was bound on an earlier login. */
    public void existingThirdPartyAccount(String thirdPartyUser, String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.oauthAccount("taobao", thirdPartyUser));
        await(LoginApi.openAccountTokenValidate(session.getToken()).onErrorResumeNext(Observable.<Account>empty()));
        String cookie = (String) await(LoginApi.sendCode(mobile, "change_mobile", false)).get("cookie");
        await(LoginApi.verifyCode(cookie, server.lastSmsCode(mobile), mobile, "change_mobile"));
        await(LoginApi.bindUser(mobile, session.getUserId(), "DEFAULT"));
    }

    /** The next run of the app reads the account back from storage. */
    public static void restartAccountManager() {
        try {
            Field f = JMFAccountManager.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts (and later destroys) a screen as Android would. */
    public <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        screens.add(controller);
        controller.setup();
        idle();
        return controller;
    }

    /** The screen the user is on when a page opens. */
    public AppCompatActivity host() {
        return start(AppCompatActivity.class, null).get();
    }

    /** Shows the fragment in a plain screen, as the home screen hosts its tabs. */
    public AppCompatActivity show(Fragment fragment) {
        AppCompatActivity host = host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return host;
    }

    /** Starts the activity the app asked for last. */
    public <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = nextStarted();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to be started, got " + intent);
        }
        return start(expected, intent).get();
    }

    /** Opens an app URL as Nav does, through the router to its page. */
    public ActivityController<Activity> open(String url) {
        Nav.from(app).to(url);
        startNext(ZRouteActivity.class);
        Intent intent = nextStarted();
        return start(activityClass(intent), intent);
    }

    /**
     * Follows the in-app link the app opened last: the route activity routes it, and the page it
     * starts is started as Android would.
     */
    public <T extends Activity> T follow(Class<T> expected) {
        startNext(ZRouteActivity.class);
        return startNext(expected);
    }

    /** The intent the app started last (Nav hands in-app links to the route activity). */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The URL the app opened last. */
    public String nextOpenedUrl() {
        Intent intent = nextStarted();
        return intent == null ? null : intent.getDataString();
    }

    /** Starts the activity `from` asked for with startActivityForResult. */
    public <T extends Activity> T startNextFor(Activity from, Class<T> expected) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && !expected.getName().equals(next.intent.getComponent().getClassName()));
        if (next == null) {
            throw new AssertionError("expected " + expected.getName() + " to be started for a result");
        }
        T child = start(expected, next.intent).get();
        requests.put(child, next.intent);
        return child;
    }

    /** Hands the finished child's result back to `from`, as Android does. */
    public void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(requests.remove(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Whether `from` has started `expected` for a result (without taking it). */
    public static boolean startedFor(Activity from, Class<?> expected) {
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        return next != null && expected.getName().equals(next.intent.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(View field, String text) {
        ((TextView) field).setText(text);
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's calls go through Schedulers.io). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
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

    /** Runs the main looper for a while, for answers already on their way. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    public static <T> T await(Observable<T> observable) {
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

    /** The first view of the given type in the tree under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

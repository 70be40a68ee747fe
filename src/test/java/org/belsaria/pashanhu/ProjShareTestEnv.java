package org.belsaria.pashanhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.core.AuthDataDelegator;
import org.belsaria.pashanhu.biz.login.LoginAppModule;
import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as far as the project, share and debug screens need it (testing environment as
 * Hawk "isProduction"=false selects it, router with the route asset, the login module),
 * the backend stand-in, and a wait for the app's background calls.
 */
public final class ProjShareTestEnv {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStandIn server;

    public ProjShareTestEnv() {
        server = startServer();
        resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
        resetStatic(JMFAccountManager.class.getName(), "sInstance");
        Globals.setApplication(app);
        Hawk.init(app).build();
        Hawk.put("isProduction", false);
        JMFEnvironment.init(app.getString(R.string.config_domain_production), app.getString(R.string.config_domain_testing),
                app.getString(R.string.config_api_domain_production), app.getString(R.string.config_api_domain_testing),
                app.getString(R.string.config_static_domain_production), app.getString(R.string.config_static_domain_testing));
        JMFEnvironment.setRunAsProduction(Hawk.get("isProduction", false));
        ZRouter.from(app).assets(app.getString(R.string.config_route_asset)).scheme(JMFEnvironment.getScheme())
                .domain(JMFEnvironment.getDomain()).accept(Collections.singleton(JMFEnvironment.getDomain()))
                .defaultRoute(new ZRoute("default", Activity.class)).fragmentContainer(JFragmentContainerActivity.class)
                .routeActivity(ZRouteActivity.class).initialize();
        new LoginAppModule().install();
        JMFApi.init(JMFEnvironment.getApiDomainWithScheme(), new AuthDataDelegator() {
            @Override public String getApiDomain() {
                return JMFEnvironment.getApiDomain();
            }

            @Override public String getToken() {
                return ServiceHub.getInstance().<LoginComponentService>getComponentService(LoginComponentService.class)
                        .getCurrentAccessToken();
            }

            @Override public String getBeaconId() {
                return Hawk.get("beacon_id");
            }

            @Override public void updateBeaconId(String beaconId) {
                Hawk.put("beacon_id", beaconId);
            }

            @Override public Map<String, String> getExtraHeaders() {
                Map<String, String> extras = new HashMap<>();
                extras.put("appVersion", Globals.getVersionCode() + "");
                extras.put("platform", "android");
                return extras;
            }
        });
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

    /** Static singletons outlive a Robolectric test; a new test is a fresh process. */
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

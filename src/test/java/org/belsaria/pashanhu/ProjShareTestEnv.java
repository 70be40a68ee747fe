package org.belsaria.pashanhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.core.AuthDataDelegator;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as far as the project, share and debug screens need it (testing environment as
 * Hawk "isProduction"=false selects it, router with the route asset, a logged-out login service),
 * the backend stand-in, and a wait for the app's background calls.
 */
public final class ProjShareTestEnv {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStandIn server;

    public ProjShareTestEnv() {
        server = startServer();
        resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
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
        ServiceHub.getInstance().register(LoginComponentService.class, (LoginComponentService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{LoginComponentService.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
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

package org.belsaria.pashanhu.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the message tests share: the backend stand-in and the parts of the app's start that the
 * message module needs (environment, router, the module itself), and helpers to wait for the app's
 * background calls.
 */
final class MessageTestEnv {

    final Application app = RuntimeEnvironment.getApplication();
    final BackendStandIn server;

    MessageTestEnv() {
        server = startServer();
        // Static singletons outlive a Robolectric test; a new test is a fresh process.
        resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
        Globals.setApplication(app);
        Hawk.init(app).build();
        // The environment and router as the app's config step sets them up (testing domains).
        JMFEnvironment.init(app.getString(R.string.config_domain_production), app.getString(R.string.config_domain_testing),
                app.getString(R.string.config_api_domain_production), app.getString(R.string.config_api_domain_testing),
                app.getString(R.string.config_static_domain_production), app.getString(R.string.config_static_domain_testing));
        JMFEnvironment.setRunAsProduction(false);
        ZRouter.from(app).assets(app.getString(R.string.config_route_asset)).scheme(JMFEnvironment.getScheme())
                .domain(JMFEnvironment.getDomain()).accept(Collections.singleton(JMFEnvironment.getDomain()))
                .defaultRoute(new ZRoute("default", Activity.class)).fragmentContainer(JFragmentContainerActivity.class)
                .routeActivity(ZRouteActivity.class).initialize();
        new MessageAppModule().install();
        idle();
    }

    MessageComponentService messageService() {
        return ServiceHub.getInstance().getComponentService(MessageComponentService.class);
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

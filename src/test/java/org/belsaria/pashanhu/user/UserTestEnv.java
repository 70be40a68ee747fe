package org.belsaria.pashanhu.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.core.AuthDataDelegator;
import org.belsaria.pashanhu.biz.login.LoginAppModule;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.ui.login.LoginActivity;
import org.belsaria.pashanhu.biz.login.ui.register.OARegisterActivity;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.share.JMFShareDialog;
import org.belsaria.pashanhu.share.JMFShareSDK;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.belsaria.pashanhu.uikit.activity.photo.PickPhotoActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Me-tab and profile tests share: the backend stand-in, the parts of the app's start that
 * these pages need (environment, router, API client), and helpers to open pages and wait for the
 * app's background calls.
 */
public final class UserTestEnv {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStandIn server;

    public UserTestEnv() {
        server = startServer();
        // Static singletons outlive a Robolectric test; a new test is a fresh process.
        resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
        resetStatic(JMFAccountManager.class.getName(), "sInstance");
        Globals.setApplication(app);
        Hawk.init(app).build();
        // The environment, router and API client as the app's start sets them up (testing domains).
        JMFEnvironment.init(app.getString(R.string.config_domain_production), app.getString(R.string.config_domain_testing),
                app.getString(R.string.config_api_domain_production), app.getString(R.string.config_api_domain_testing),
                app.getString(R.string.config_static_domain_production), app.getString(R.string.config_static_domain_testing));
        JMFEnvironment.setRunAsProduction(false);
        ZRouter.from(app).assets(app.getString(R.string.config_route_asset)).scheme(JMFEnvironment.getScheme())
                .domain(JMFEnvironment.getDomain()).accept(Collections.singleton(JMFEnvironment.getDomain()))
                .defaultRoute(new ZRoute("default", Activity.class)).fragmentContainer(JFragmentContainerActivity.class)
                .routeActivity(ZRouteActivity.class).initialize();
        JMFApi.init(JMFEnvironment.getApiDomainWithScheme(), new AuthDataDelegator() {
            @Override
            public String getApiDomain() {
                return JMFEnvironment.getApiDomain();
            }

            @Override
            public String getToken() {
                return loginService().getCurrentAccessToken();
            }

            @Override
            public String getBeaconId() {
                return Hawk.get("beacon_id");
            }

            @Override
            public void updateBeaconId(String beaconId) {
                Hawk.put("beacon_id", beaconId);
            }

            @Override
            public Map<String, String> getExtraHeaders() {
                Map<String, String> extras = new HashMap<>();
                extras.put("appVersion", Globals.getVersionCode() + "");
                extras.put("platform", "android");
                return extras;
            }
        });
        new LoginAppModule().install();
        JMFShareSDK.init(app);
        idle();
    }

    public LoginComponentService loginService() {
        return ServiceHub.getInstance().getComponentService(LoginComponentService.class);
    }

    /**
     * Registers a new account on the app's register page (from the login page) and stays logged
     * in; the create-profile page the app opens next is left unopened. Returns the user name.
     */
    public String registerAndLogIn(String mobile) {
        loginService().login(Robolectric.buildActivity(Activity.class).setup().get());
        Activity login = startNext(LoginActivity.class);
        click(login.findViewById(R.id.register));
        OARegisterActivity register = startNext(OARegisterActivity.class);
        type(register.findViewById("mobile"), mobile);
        type(register.findViewById("password"), "secret123");
        click(register.findViewById("next"));
        waitUntil(register::isFinishing);
        if (!loginService().isLogin()) {
            throw new AssertionError("not logged in");
        }
        return loginService().getCurrentUser().getUserName();
    }

    /** Starts the activity the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = nextStarted();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Follows the in-app link the app opened last: the route activity routes it, and the page it
     * starts is started as Android would.
     */
    public <T extends Activity> T follow(Class<T> expected) {
        startNext(ZRouteActivity.class);
        return startNext(expected);
    }

    /**
     * The user picks one image on the photo picker the app opened last (a small PNG from the
     * device); the picker hands its path back to the page.
     */
    public String pickPhoto() {
        PickPhotoActivity picker = startNext(PickPhotoActivity.class);
        File file = new File(app.getCacheDir(), "photo-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return file.getAbsolutePath();
    }

    /** Taps a target (by its label) on the share board the app showed last on this page. */
    public static void shareTo(AppCompatActivity page, String label) {
        idle();
        JMFShareDialog board = (JMFShareDialog) page.getSupportFragmentManager().findFragmentByTag("ShareLink");
        View item = findText(board.getDialog().getWindow().getDecorView(), label);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        click(item);
    }

    public static void type(View field, String text) {
        ((TextView) field).setText(text);
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Other test runs on this machine may hold the port for a while. */
    private static BackendStandIn startServer() {
        long end = System.currentTimeMillis() + 300000;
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

    public void stop() {
        server.stop();
    }

    /** Opens a native page in the fragment container, as Nav.toFragment and the router do. */
    public JFragmentContainerActivity open(Class<? extends Fragment> page) {
        return open(page, new Intent());
    }

    /** Opens a native page with the URL (intent data) and extras the router would hand it. */
    public JFragmentContainerActivity open(Class<? extends Fragment> page, Intent request) {
        Intent intent = new Intent(request).setClass(app, JFragmentContainerActivity.class).putExtra("fragment", page);
        JFragmentContainerActivity activity = Robolectric.buildActivity(JFragmentContainerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The intent the app started last (Nav hands in-app links to the route activity). */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The shown view whose text is exactly this, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's calls go through Schedulers.io). */
    public static void waitUntil(Callable<Boolean> condition) {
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

package org.belsaria.pashanhu.common.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens pages the way the app does and reaches into the H5 container for the tests. */
public class HybridPages {

    /** Opens the URL with Nav, lets the router activity route it, and starts the page it chose. */
    public static HybridPage open(AppTestEnv env, String url) {
        return find((AppCompatActivity) env.open(url).get());
    }

    /** The same without AppTestEnv (its screens are not destroyed after the test). */
    public static HybridPage open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Nav.from(app).to(url);
        Intent routed = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ZRouteActivity.class, routed).setup();
        Intent container = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends AppCompatActivity> containerClass =
                (Class<? extends AppCompatActivity>) classOf(container);
        AppCompatActivity activity = Robolectric.buildActivity(containerClass, container).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity);
    }

    public static HybridPage find(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HybridPage) {
                return (HybridPage) fragment;
            }
        }
        throw new AssertionError("no HybridPage in " + activity);
    }

    public static PageScript script(HybridPage page) {
        return new PageScript(page.getWebView().getWebCore());
    }

    /** Taps the toolbar's back (navigation) button. */
    public static void tapBack(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

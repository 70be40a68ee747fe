package org.belsaria.pashanhu.common.hybrid;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.hybrid.PageScript;

/** Opens pages the way the app does and reaches into the H5 container for the tests. */
public class HybridPages {

    /** Opens the URL with Nav, lets the router activity route it, and starts the page it chose. */
    public static HybridPage open(AppTestEnv env, String url) {
        return find((AppCompatActivity) env.open(url).get());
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
}

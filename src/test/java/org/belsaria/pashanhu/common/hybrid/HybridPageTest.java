/*
 * Opens a relative URL in the H5 container and checks several things in order. The loaded URL
 * points at the test server's host with isApp=1 and a randomId added. titlebar=overlay gives a
 * transparent app bar with no placeholder. The built-in menu copies the link, opens it in a
 * browser and reloads through a javascript: URL. Once the page sends interceptBackButton, the
 * toolbar's back button is reported to the page as onBackButtonClicked instead of finishing the
 * activity.
 */
package org.belsaria.pashanhu.common.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Any URL opens in the H5 container, with its titlebar modes, built-in menu and back button. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class HybridPageTest {
    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void urlOpensInContainerWithOverlayTitlebarBuiltinMenuAndPageHandledBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The relative path resolves against the test server's host, which counts as the app's own
        // domain.
        HybridPage page = HybridPages.open(env, "/app/about.html?titlebar=overlay");

        // Own-domain pages are loaded with the app markers.
        Uri loaded = Uri.parse(shadowOf(page.getWebView().getWebCore()).getLastLoadedUrl());
        assertEquals(env.server.host(), loaded.getAuthority());
        assertEquals("/app/about.html", loaded.getPath());
        assertEquals("1", loaded.getQueryParameter("isApp"));
        assertTrue(loaded.getQueryParameterNames().contains("randomId"));
        // Overlay: transparent title bar over the content, no placeholder.
        assertEquals(0, ((ColorDrawable) page.getAppBar().getBackground()).getColor());
        assertEquals(View.GONE, page.getToolbarPlaceholder().getVisibility());

        Menu menu = page.getAppBar().getToolbar().getMenu();
        // Copies the page's current URL, the one with the added markers.
        menu.performIdentifierAction(R.id.action_copy_link, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page.getWebView().getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu.performIdentifierAction(R.id.action_open_browser, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page.getWebView().getUrl(), browser.getDataString());

        menu.performIdentifierAction(R.id.action_refresh, 0);
        // Refresh reloads from inside the page by loading a javascript: URL rather than loading
        // the page URL again.
        assertEquals("javascript:window.location.reload(true)",
                shadowOf(page.getWebView().getWebCore()).getLastLoadedUrl());

        // The page intercepts back: the back button asks the page instead of closing it.
        PageScript script = HybridPages.script(page);
        script.send("interceptBackButton", "");
        // tapBack clicks the toolbar's navigation ImageButton.
        HybridPages.tapBack(page.getAppBar().getToolbar());
        assertEquals("onBackButtonClicked", script.lastMessage().getString("handlerName"));
        assertFalse(page.getActivity().isFinishing());
    }
}

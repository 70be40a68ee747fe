/*
 * Starts home without a backend and checks two tabs that host web pages: the featured tab shown by
 * default, and the project tab selected by the "tab" extra "1". Each check reads the URL last
 * loaded into the tab's JMFWebView, found in the main_content container, then triggers the
 * toolbar's search item. The featured tab's item starts a router link to /app/projectSearch.html,
 * which ZRouteActivity resolves to ProjectSearchActivity. The project tab's item starts
 * ProjectSearchActivity directly from home.
 */
package org.belsaria.pashanhu.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;

import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.project.list.ProjectListFragment;
import org.belsaria.pashanhu.biz.project.search.ProjectSearchActivity;
import org.belsaria.pashanhu.common.hybrid.JMFWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The featured home tab and the project list tab are H5 pages with a search button. */
@RunWith(RobolectricTestRunner.class)
public class HomeH5TabsTest {
    /**
     * No assertion here reads server data; only loaded URLs and started intents are checked.
     */
    @Rule
    public final AppTestEnv env = AppTestEnv.withoutBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void featuredTabShowsTheHomePageAndSearchOpensProjectSearch() {
        // A null intent carries no tab extra, so the featured tab is selected.
        HomeActivity home = env.start(HomeActivity.class, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab fragments are found by their class name as the tag.
        HotFragment featured = (HotFragment) home.getSupportFragmentManager()
                .findFragmentByTag(HotFragment.class.getName());
        assertTrue(featured.isVisible());
        assertEquals("/home", loadedUrl(featured).getFragment());
        assertEquals("/app/index.html", loadedUrl(featured).getPath());
        assertEquals("https", loadedUrl(featured).getScheme());
        // Together these assertions pin the page to https on the router's default domain, at
        // /app/index.html#/home.
        assertEquals(ZRouter.getInstance().getDefaultDomain(), loadedUrl(featured).getAuthority());
        // Clears intents queued during start-up, so the next read returns the search intent.
        shadowOf(app).clearNextStartedActivities();

        Menu menu = featured.getAppBar().getToolbar().getMenu();
        // The featured toolbar's search item is invoked by the id Menu.NONE.
        menu.performIdentifierAction(Menu.NONE, 0);
        // This intent lands on the application's queue, not home's, so it is read from the app.
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals("/app/projectSearch.html", routed.getData().getPath());
        env.start(ZRouteActivity.class, routed);
        assertEquals(ProjectSearchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void projectTabShowsTheProjectListAndSearchOpensProjectSearch() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("tab", "1");
        HomeActivity home = env.start(HomeActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        ProjectListFragment projects = (ProjectListFragment) home.getSupportFragmentManager()
                .findFragmentByTag(ProjectListFragment.class.getName());
        assertTrue(projects.isVisible());
        assertEquals("/project-list-init", loadedUrl(projects).getFragment());
        shadowOf(app).clearNextStartedActivities();

        projects.getAppBar().getToolbar().getMenu()
                .performIdentifierAction(org.belsaria.pashanhu.biz.project.R.id.action_search, 0);
        assertEquals(ProjectSearchActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static Uri loadedUrl(Fragment page) {
        // The web view is the first child of main_content.
        ViewGroup content = page.getView().findViewById(R.id.main_content);
        JMFWebView webView = (JMFWebView) content.getChildAt(0);
        // getWebCore gives the underlying web view, whose shadow records the last URL it loaded.
        return Uri.parse(shadowOf(webView.getWebCore()).getLastLoadedUrl());
    }
}

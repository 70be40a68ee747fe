/*
 * Follows links through the app's router the way the app opens them. Nav starts ZRouteActivity,
 * the test builds that activity from the intent, and the intent it starts next is the page the
 * router picked. The helpers open and router both start from the plain Activity set up before each
 * test, whose started intents are taken one at a time. Tests cover the H5 container as the
 * default, URLs routed to native pages or rewritten, foreign URLs handed to the system, and a
 * login-gated link. The domain in the results depends on the application each test runs under.
 */
package org.belsaria.pashanhu.common.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.biz.project.search.ProjectSearchActivity;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.topic.attachment.AttachmentsActivity;
import org.belsaria.pashanhu.topic.attachment.PublicityDetailFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Links opened through Nav as the app opens them: Nav → ZRouteActivity → the page the router
 * picks.
 */
@RunWith(RobolectricTestRunner.class)
public class NavRouteTest {

    /**
     * Serves only as Nav's starting context; its started intents are read through its shadow.
     */
    private Activity activity;

    /** The app (JMFApplication) has set up the router and its interceptors at start. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the URL as the app does; returns the intent that leaves the router. */
    private Intent open(String url) {
        Nav.from(activity).to(url);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent that does not go to the router, such as the one for a foreign URL, is returned
        // as Nav made it.
        return isRouter(intent) ? route(intent) : intent;
    }

    private static boolean isRouter(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getClassName().equals(ZRouteActivity.class.getName());
    }

    private static Intent route(Intent toRouter) {
        // create() is enough for the router to make its choice; the next intent it started is the
        // routed page.
        Activity router = Robolectric.buildActivity(ZRouteActivity.class, toRouter).create().get();
        return shadowOf(router).getNextStartedActivity();
    }

    /** Routes the URL and returns the router, whose started intents are left to inspect. */
    private Activity router(String url) {
        // Unlike open, this returns the router itself so a test can read more than one intent it
        // started.
        Nav.from(activity).to(url);
        Intent toRouter = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ZRouteActivity.class, toRouter).create().get();
    }

    @Test
    public void anyUrlOpensInTheH5Container() {
        Intent page = open("/app/index.html#/home");
        assertEquals(JFragmentContainerActivity.class.getName(), page.getComponent().getClassName());
        // The fragment extra carries the Fragment class the container hosts.
        assertEquals(HybridPage.class, page.getSerializableExtra("fragment"));
        assertEquals("https://portal.example/app/index.html#/home", page.getDataString());

        JFragmentContainerActivity container =
                Robolectric.buildActivity(JFragmentContainerActivity.class, page).setup().get();
        HybridPage hosted = (HybridPage) container.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("https://portal.example/app/index.html#/home", hosted.getURL());

        // a query parameter named like the router's own extra does not replace the page class
        Intent withQuery = open("/app/index.html?fragment=intro#/home");
        assertEquals(HybridPage.class, withQuery.getSerializableExtra("fragment"));
    }

    @Test
    public void routedUrlOpensItsNativePage() {
        // Query parameters become string extras, and the full URL stays as the intent's data.
        Intent page = open("/app/attachment-upload.html?publicityId=5");
        assertEquals(AttachmentsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/app/attachment-upload.html?publicityId=5", page.getDataString());
        assertEquals("5", page.getStringExtra("publicityId"));
    }

    @Test
    public void foreignUrlOpensOutsideTheApp() {
        // An off-site URL leaves as ACTION_VIEW with no component or package, so the system picks
        // the handler.
        Intent intent = open("https://elsewhere.example/page.html");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertNull(intent.getComponent());
        assertNull(intent.getPackage());
        assertEquals("https://elsewhere.example/page.html", intent.getDataString());
    }

    @Test
    public void loginGatedLinkGoesToLoginFirst() {
        // #needLogin gates the link; with no login done in this test, the router starts only the
        // login URL, and routing that URL gives the native login screen.
        Activity router = router("/app/app_setting.html#needLogin");
        Intent toLogin = shadowOf(router).getNextStartedActivity();
        assertEquals("https://portal.example/app/login.html", toLogin.getDataString());
        // null shows that the gated page was not started as well.
        assertNull(shadowOf(router).getNextStartedActivity());
        assertEquals(OALoginActivity.class.getName(), route(toLogin).getComponent().getClassName());
    }

    /** In the testing environment too (its domain is the backend stand-in's). */
    @Test
    @Config(application = TestingJMFApplication.class)
    public void legacyUserHomeLinkIsRewrittenWithOverlayTitlebar() {
        Intent page = open("/static/wxd/index.html#/user-home/u1");
        assertEquals(HybridPage.class, page.getSerializableExtra("fragment"));
        // The legacy path is rewritten to the app's index with titlebar=overlay placed before the
        // fragment, on the localhost domain of the testing application.
        assertEquals("https://localhost/app/index.html?titlebar=overlay#/user-home/u1", page.getDataString());
    }

    @Test
    public void routeRewritesOpenTheirPages() {
        Intent home = open("/app/message_box.html");
        // message_box is rewritten to the home page's tab 3, which also arrives as a tab extra.
        assertEquals("https://portal.example/app/home.html?tab=3", home.getDataString());
        assertEquals("3", home.getStringExtra("tab"));

        Intent publicity = open("/app/index.html#/publicity-detail/7");
        assertEquals(JFragmentContainerActivity.class.getName(), publicity.getComponent().getClassName());
        // The publicity-detail hash route goes to a native fragment in the container instead of
        // HybridPage.
        assertEquals(PublicityDetailFragment.class, publicity.getSerializableExtra("fragment"));

        Intent search = open("/app/projectSearch.html");
        assertEquals(ProjectSearchActivity.class.getName(), search.getComponent().getClassName());
    }
}

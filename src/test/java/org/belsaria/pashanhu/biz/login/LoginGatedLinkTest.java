/*
 * Follows a link carrying needLogin=true through the router twice from the same host activity:
 * once while logged out and once after logging in with the seeded account. The first navigation
 * passes through two router activities and ends on the login page, with nothing started behind it.
 * After login, the same link resolves through one router activity to the fragment container
 * hosting the hybrid page.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A login-gated link opens login first; once logged in the link opens its page. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class LoginGatedLinkTest {

    /**
     * The query parameter marks the link as login-gated, and the fragment part is the hybrid
     * page's own route, which is checked at the end.
     */
    private static final String LINK = "/app/index.html?needLogin=true#/certification";

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void gatedLinkOpensLoginFirst() {
        env.existingAccount("13800000015");
        Activity home = env.host();

        Nav.from(home).to(LINK);
        // While logged out, two router hops come before the login page.
        env.startNext(ZRouteActivity.class);
        env.startNext(ZRouteActivity.class);
        OALoginActivity login = env.startNext(OALoginActivity.class);
        // Nothing is queued after the login page, so the gated page is not opened behind it.
        assertEquals(null, shadowOf(env.app).getNextStartedActivity());

        type(login.findViewById("login_id"), "13800000015");
        type(login.findViewById("password"), AppTestEnv.PASSWORD);
        click(login.findViewById("login"));
        waitUntil(login::isFinishing);
        assertTrue(env.loginService().isLogin());

        // Now logged in, the same link needs only one router hop before the real page starts.
        Nav.from(home).to(LINK);
        env.startNext(ZRouteActivity.class);
        Intent page = shadowOf(env.app).getNextStartedActivity();
        // The app's default route: the H5 page in the fragment container.
        assertEquals(JFragmentContainerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HybridPage.class, page.getSerializableExtra("fragment"));
        // The fragment part of the link is carried into the container's intent data unchanged.
        assertEquals("/certification", page.getData().getFragment());
    }
}

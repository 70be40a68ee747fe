/*
 * Exercises the login route interceptor by routing URLs on a local site directly through ZRouter
 * and inspecting what Robolectric recorded as the next started activity. The test reads a null
 * route as an intercepted request, and openedPath reports the path of whatever was started
 * instead. The logged-in case comes last because loggedIn changes the state seen by every later
 * call.
 */
package org.belsaria.pashanhu.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of LoginRouteInterceptor: which links need a login. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class LoginRouteInterceptorTest {

    private static final String SITE = "https://localhost";

    @Rule
    public final AppTestEnv env = new AppTestEnv();
    private Activity home;

    @Before
    public void setUp() {
        home = env.host();
    }

    /**
     * Routes the url from the home activity; the tests treat a null result as the request having
     * been stopped.
     */
    private ZRoute route(String url) {
        return ZRouter.getInstance().route(new ZRequest(home, url));
    }

    /**
     * Takes the next started intent off Robolectric's queue, so each call consumes it; null means
     * nothing was started.
     */
    private String openedPath() {
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        return intent == null ? null : intent.getData().getPath();
    }

    @Test
    public void linksMarkedNeedLoginOpenLoginUntilLoggedIn() {
        assertNull(route(SITE + "/app/index.html#needLogin"));
        assertEquals("/app/login.html", openedPath());

        // Even a URL with its own registered route is intercepted when it carries the needLogin
        // fragment.
        ZRouter.getInstance().add(new ZRoute(SITE + "/app/honors.html#needLogin", Activity.class));
        assertNull(route(SITE + "/app/honors.html#needLogin"));
        assertEquals("/app/login.html", openedPath());

        // A "needLogin" fragment that comes with a redirect is let through.
        assertNotNull(route(SITE + "/app/index.html?redirect=%2Fapp%2Fhome.html#needLogin"));
        assertNull(openedPath());

        env.loggedIn("13800000016");
        // Once logged in, the query-parameter form routes normally and starts nothing else.
        assertNotNull(route(SITE + "/app/index.html?needLogin=true#/certification"));
        assertNull(openedPath());
    }
}

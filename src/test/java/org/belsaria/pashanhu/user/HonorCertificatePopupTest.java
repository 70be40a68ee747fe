/*
 * Checks the certificate popup that the home screen opens through a PopLayer activity carrying a
 * local web page. It appears after a login on an already open home screen and after a start while
 * logged in. Once the page reports the certificate as received, a later start opens no popup. A
 * third test closes Home right after a logged-in start and expects no uncaught exception. The
 * popup helper polls started intents in real time, because the check runs in the background.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.common.poplayer.PopLayer;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The honor-certificate popup over the home screen after login or start; closing Home before the check is quiet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class HonorCertificatePopupTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** The app's home screen, which checks for certificates to show. */
    private void startHome() {
        // An explicit intent starts Home the way a launch does.
        env.start(HomeActivity.class, new Intent(env.app, HomeActivity.class));
    }

    /** Starts the popup layer if the app opens one within five seconds; null if it opens none. */
    private PopLayer popup() {
        // The deadline uses the wall clock, not looper time, so background requests get up to 5000
        // ms of real time.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            AppTestEnv.idle();
            // Every started intent is drained each round; intents for other activities, such as
            // the create-profile page, are discarded.
            for (Intent next = env.nextStarted(); next != null; next = env.nextStarted()) {
                // Intents without a component, such as URL views, are skipped before the class
                // name is compared.
                if (next.getComponent() != null && PopLayer.class.getName().equals(next.getComponent().getClassName())) {
                    // The layer is started from the captured intent so it receives the extras Home
                    // put on it.
                    return env.start(PopLayer.class, next).get();
                }
            }
            try {
                // A short sleep between rounds lets background work progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // null means no PopLayer was started within the deadline; the tests use it to assert that
        // no popup appears.
        return null;
    }

    @Test
    public void showsCertificateAfterLoginUntilItIsAccepted() {
        // awardHonor returns the id that the popup URL and the receipt request must carry.
        int honorId = env.server.awardHonor("13900000008", "donor", "爱心捐助者", "连续三年捐助", 1, "先生");
        // Home is started before the login, so this covers a popup triggered by logging in, not by
        // starting.
        startHome();
        String userName = UserPages.registerAndLogIn(env, "13900000008");

        PopLayer layer = popup();
        // The layer's web view is the first child of its content frame.
        HodorWebView page = (HodorWebView) ((ViewGroup) layer.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL must point at the bundled honor-dialog page with honorId, the logged-in username
        // and an http image URL as query parameters.
        assertTrue(url, url.startsWith("file:///android_asset/weapp/honor-dialog/index.html?honorId=" + honorId
                + "&username=" + userName + "&image=http"));

        // The page's "accept" button: it posts the receipt and closes the layer.
        PageScript script = new PageScript(page);
        // PageScript sends the calls the page's button would make, here the receipt post with the
        // honor id.
        script.send("httpPost", "{\"url\":\"/api2/honor/certificate/receive\",\"params\":{\"honorUserId\":" + honorId + "}}");
        waitUntil(() -> env.server.isHonorCertificateReceived(honorId));
        script.send("closeWindow", "{}");
        // closeWindow finishes the layer at once, with no idling needed.
        assertTrue(layer.isFinishing());

        // The next start shows no popup for a received certificate.
        startHome();
        // With the certificate received, a second start must open no popup within the five
        // seconds.
        assertNull(popup());
    }

    @Test
    public void showsCertificateShortlyAfterStartWhenLoggedIn() {
        env.server.awardHonor("13900000009", "donor", "爱心捐助者", "连续三年捐助", 1, "先生");
        UserPages.registerAndLogIn(env, "13900000009");
        // The create-profile intent is drained so popup only sees intents from the new start.
        env.nextStarted(); // the create-profile page the register flow opens

        startHome();
        assertTrue(popup() != null);
    }

    @Test
    public void closingHomeWithinTwoSecondsOfALoggedInStartRaisesNothing() {
        env.loggedIn("13900000010");
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // A collecting handler replaces the thread's handler, so exceptions raised on the main
        // thread are recorded instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // Home is closed right after starting, before its delayed certificate check.
            env.start(HomeActivity.class, new Intent(env.app, HomeActivity.class)).close();
            // Advancing the main looper 2 s runs work posted for after the close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            // The previous handler is restored even if starting or idling throws, so later tests
            // are unaffected.
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }
}

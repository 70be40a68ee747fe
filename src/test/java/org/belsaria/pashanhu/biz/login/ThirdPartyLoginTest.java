/*
 * Covers login through the login page's third-party buttons; the authorize helper is also used by
 * the bind-phone test. The helper taps a button and takes the authorization page started for the
 * login page. It then either cancels, or enters a third-party user id and authorizes, and returns
 * the result to the login page. The test cancels once, expecting a toast and the page to stay
 * open, then authorizes an account that already has a bound phone and expects a completed login.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.openaccount.ui.ui.OauthAuthorizeActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Log in with a third-party (Taobao) account on the login page's OAuth buttons. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** Taps a third-party button on the login page and answers its authorization page. */
    static void authorize(AppTestEnv env, OALoginActivity page, String button, String thirdPartyUser) {
        click(page.findViewById(button));
        OauthAuthorizeActivity auth = env.startNextFor(page, OauthAuthorizeActivity.class);
        // The authorization page's controls are found by tag from the window's decor view rather
        // than by id.
        View root = auth.getWindow().getDecorView();
        // A null user means cancel; any other value is typed in as the third-party user id.
        if (thirdPartyUser == null) {
            click(root.findViewWithTag("cancel"));
        } else {
            type(root.findViewWithTag("user"), thirdPartyUser);
            click(root.findViewWithTag("authorize"));
        }
        // The result is handed back in both branches so the login page receives the authorization
        // outcome.
        env.returnResult(page, auth);
    }

    @Test
    public void taobaoAccountWithABoundPhoneLogsIn() {
        // This third-party account already has a bound phone, so authorizing it should log in
        // directly, with no binding page.
        env.existingThirdPartyAccount("tb-bob", "13800000003");
        env.loginService().login(env.host());
        OALoginActivity page = env.startNext(OALoginActivity.class);
        // each third-party button the page offers answers a tap
        ViewGroup buttons = (ViewGroup) page.findViewById("oauth_taobao").getParent();
        // Every sibling of the Taobao button in its parent is treated as a third-party button and
        // must have a click listener.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            assertTrue(buttons.getChildAt(i).hasOnClickListeners());
        }

        authorize(env, page, "oauth_taobao", null);
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        authorize(env, page, "oauth_taobao", "tb-bob");
        waitUntil(page::isFinishing);
        assertTrue(env.loginService().isLogin());
        assertTrue(env.server.isTokenValid(env.loginService().getCurrentAccessToken()));
    }
}

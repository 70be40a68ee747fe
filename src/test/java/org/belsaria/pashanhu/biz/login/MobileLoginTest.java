/*
 * Starts a login from the host with a callback and then uses the login page twice. A wrong
 * password must show an error toast and leave the user logged out, while the seeded password must
 * finish the page and report success. The token and user are then checked against the server and
 * the seeded account. Finally the account manager is restarted, and the same token and user must
 * come back.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Log in with mobile and password on the app's login page (OALoginActivity); the account survives a restart. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void logsInWithMobileAndPasswordAndStaysLoggedInAfterRestart() {
        // The seeded account's user name is kept for comparison with the logged-in user, both
        // before and after the restart.
        String userName = env.existingAccount("13800000001").getUser().getUserName();
        // Outcome flag set by the callback: 0 until it is called, 1 on success, -1 on failure.
        final int[] result = {0};
        env.loginService().login(env.host(), new LoginComponentService.LoginCallback() {
            @Override
            public void onSuccess() {
                result[0] = 1;
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                result[0] = -1;
            }
        });
        OALoginActivity page = env.startNext(OALoginActivity.class);

        type(page.findViewById("login_id"), "13800000001");
        type(page.findViewById("password"), "wrong-password");
        click(page.findViewById("login"));
        // The wrong-password reply arrives asynchronously, so the test waits for a toast before
        // reading its text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(env.loginService().isLogin());

        type(page.findViewById("password"), AppTestEnv.PASSWORD);
        click(page.findViewById("login"));
        waitUntil(page::isFinishing);

        // The callback passed to login must have reported success by the time the page finishes.
        assertEquals(1, result[0]);
        String token = env.loginService().getCurrentAccessToken();
        assertTrue(env.server.isTokenValid(token));
        assertEquals(userName, env.loginService().getCurrentUser().getUserName());

        // After restartAccountManager, the same token and user name must still be returned.
        AppTestEnv.restartAccountManager();
        assertTrue(JMFAccountManager.getInstance().isLogin());
        assertEquals(token, env.loginService().getCurrentAccessToken());
        assertEquals(userName, env.loginService().getCurrentUser().getUserName());
    }
}

/*
 * Logs out a logged-in account through the login service and checks both sides of the logout. On
 * the server, the logout request carried the old token and that token is no longer accepted. On
 * the client, login state, token and user are cleared and the state listener is notified once.
 * Restarting the account manager then checks that the logout was persisted.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log out; the account and its token are gone, also after a restart. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void logoutRevokesTheTokenAndForgetsTheAccount() {
        env.loggedIn("13800000014");
        String token = env.loginService().getCurrentAccessToken();
        List<Boolean> states = new ArrayList<>();
        // Registered after login, so only the logout transition is recorded.
        env.loginService().addLoginStateChangedListener(isLogin -> states.add(isLogin));
        // A one-element array lets the anonymous callback record the outcome: 0 while pending, 1
        // on success, -1 on failure.
        final int[] result = {0};
        env.loginService().logout(new LoginComponentService.LogoutCallback() {
            @Override
            public void onSuccess() {
                result[0] = 1;
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                result[0] = -1;
            }
        });
        waitUntil(() -> result[0] != 0);

        assertEquals(1, result[0]);
        // The logout request must carry the old token in its MobileToken header.
        assertEquals(token, env.server.lastRequest("/api2/identity/logout").header("MobileToken"));
        assertFalse(env.server.isTokenValid(token));
        assertFalse(env.loginService().isLogin());
        // After logout the token reads as an empty string, not null.
        assertEquals("", env.loginService().getCurrentAccessToken());
        assertNull(env.loginService().getCurrentUser());
        // Exactly one listener call, with false, means logout fires no extra state events.
        assertEquals(1, states.size());
        assertFalse(states.get(0));

        AppTestEnv.restartAccountManager();
        assertFalse(JMFAccountManager.getInstance().isLogin());
    }
}

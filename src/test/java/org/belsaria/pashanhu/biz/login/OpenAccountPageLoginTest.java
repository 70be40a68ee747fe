package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.biz.login.LoginTestEnv.click;
import static org.belsaria.pashanhu.biz.login.LoginTestEnv.type;
import static org.belsaria.pashanhu.biz.login.LoginTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** I3: log in on the OpenAccount page. */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountPageLoginTest {

    private LoginTestEnv env;

    @Before
    public void setUp() {
        env = new LoginTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void logsInOnTheOpenAccountPage() {
        env.existingAccount("13800000005");
        final boolean[] success = {false};
        OALoginActivity.show(env.host(), new LoginComponentService.LoginCallback() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
            }
        });
        OALoginActivity page = env.startNext(OALoginActivity.class);

        type(page.findViewById("login_id"), "13800000005");
        click(page.findViewById("login"));
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

        type(page.findViewById("password"), LoginTestEnv.PASSWORD);
        click(page.findViewById("login"));
        waitUntil(page::isFinishing);
        assertTrue(success[0]);
        assertTrue(env.loginService().isLogin());
        assertTrue(env.server.isTokenValid(env.loginService().getCurrentAccessToken()));
    }
}

package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** I3: log in on the OpenAccount page. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class OpenAccountPageLoginTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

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

        type(page.findViewById("password"), AppTestEnv.PASSWORD);
        click(page.findViewById("login"));
        waitUntil(page::isFinishing);
        assertTrue(success[0]);
        assertTrue(env.loginService().isLogin());
        assertTrue(env.server.isTokenValid(env.loginService().getCurrentAccessToken()));
    }
}

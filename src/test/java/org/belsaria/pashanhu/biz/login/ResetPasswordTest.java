/*
 * Runs the forgotten-password flow from the login page's reset button. An unregistered number is
 * refused; the registered one opens the fill-password page for a result. Mismatched passwords are
 * refused, and matching ones finish both pages. The final checks call the login service directly:
 * the new password must yield a token, and the old one must fail.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.manage.service.LoginManager;
import org.belsaria.pashanhu.biz.login.manage.service.OpenAccountLoginServiceImpl;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.biz.login.ui.password.OAResetPasswordActivity;
import org.belsaria.pashanhu.biz.login.ui.password.OAResetPasswordFillPasswordActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password from the login page. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void resetsTheForgottenPasswordAndLogsInWithTheNewOne() {
        env.existingAccount("13800000008");
        env.loginService().login(env.host());
        OALoginActivity login = env.startNext(OALoginActivity.class);
        // The login page was opened by the logged-out login call, and its reset button starts the
        // mobile page.
        click(login.findViewById("reset_password"));
        OAResetPasswordActivity page = env.startNext(OAResetPasswordActivity.class);

        // This number differs from the seeded account's, so the page reports it as unregistered.
        type(page.findViewById("mobile"), "13800000009");
        click(page.findViewById("next"));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        type(page.findViewById("mobile"), "13800000008");
        click(page.findViewById("next"));
        OAResetPasswordFillPasswordActivity fill = env.startNextFor(page, OAResetPasswordFillPasswordActivity.class);
        type(fill.findViewById("password"), "newsecret1");
        type(fill.findViewById("password_confirm"), "newsecret2");
        click(fill.findViewById("next"));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // Only the confirmation is retyped, because the first field still holds the new password.
        type(fill.findViewById("password_confirm"), "newsecret1");
        click(fill.findViewById("next"));
        assertTrue(fill.isFinishing());
        env.returnResult(page, fill);
        assertTrue(page.isFinishing());

        OpenAccountLoginServiceImpl service = LoginManager.getInstance().getLoginService(OpenAccountLoginServiceImpl.class);
        assertTrue(AppTestEnv.await(service.loginByMobile("13800000008", "newsecret1")).getAccessToken() != null);
        // Here a refused login is expected to surface as an AssertionError whose cause carries the
        // server's message; reaching the throw means the old password was accepted.
        try {
            AppTestEnv.await(service.loginByMobile("13800000008", AppTestEnv.PASSWORD));
            // IllegalStateException is not caught below, so it fails the test instead of being
            // mistaken for the expected error.
            throw new IllegalStateException("the old password still works");
        } catch (AssertionError expected) {
            assertEquals("手机号或密码错误", expected.getCause().getMessage());
        }
    }
}

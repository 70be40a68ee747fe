/*
 * Changes the logged-in account's password through the reset-password pages reached from account
 * security. The mobile page opens the fill-password page for a result; a too-short password is
 * refused with a toast, and a valid one finishes both pages. The last check logs in again through
 * the OpenAccount login service with the new password and blocks on the call with
 * AppTestEnv.await, so the change is proven on the server side.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.manage.service.LoginManager;
import org.belsaria.pashanhu.biz.login.manage.service.OpenAccountLoginServiceImpl;
import org.belsaria.pashanhu.biz.login.ui.password.OAResetPasswordActivity;
import org.belsaria.pashanhu.biz.login.ui.password.OAResetPasswordFillPasswordActivity;
import org.belsaria.pashanhu.user.UserPages;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Change the password of the logged-in account: 我 → 设置 → 账号与安全 → 修改密码. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void changesThePassword() {
        env.loggedIn("13800000010");
        UserPages.tap(UserPages.accountSecurity(env), "修改密码");
        OAResetPasswordActivity page = env.follow(OAResetPasswordActivity.class);
        type(page.findViewById("mobile"), "13800000010");
        click(page.findViewById("next"));
        OAResetPasswordFillPasswordActivity fill = env.startNextFor(page, OAResetPasswordFillPasswordActivity.class);

        // Three characters are under the six-character minimum the toast names, so the page
        // refuses the input and stays open for the retry below.
        type(fill.findViewById("password"), "abc");
        type(fill.findViewById("password_confirm"), "abc");
        click(fill.findViewById("next"));
        assertEquals("密码至少 6 位", ShadowToast.getTextOfLatestToast());

        type(fill.findViewById("password"), "changed99");
        type(fill.findViewById("password_confirm"), "changed99");
        click(fill.findViewById("next"));
        // The fill page's result is handed back to the mobile page explicitly; the mobile page is
        // expected to finish only after that.
        env.returnResult(page, fill);
        assertTrue(page.isFinishing());

        OpenAccountLoginServiceImpl service = LoginManager.getInstance().getLoginService(OpenAccountLoginServiceImpl.class);
        // A fresh mobile login with the new password must yield a non-null access token.
        assertNotNull(AppTestEnv.await(service.loginByMobile("13800000010", "changed99")).getAccessToken());
    }
}

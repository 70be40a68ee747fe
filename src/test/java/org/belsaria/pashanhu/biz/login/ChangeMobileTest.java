/*
 * Checks the mobile-number change reached from the account-security page. One account is seeded
 * with the target number and a second one is logged in, so the first submission hits a taken
 * number and must be refused with a toast before a free number is accepted. Success is read from
 * the session held by the OpenAccount SDK's session service.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.bind.OAChangeMobileActivity;
import org.belsaria.pashanhu.user.UserPages;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Change the mobile number of the logged-in account: 我 → 设置 → 账号与安全 → 更换手机号. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void changesTheMobileNumber() {
        env.existingAccount("13800000011");
        env.loggedIn("13800000012");
        UserPages.tap(UserPages.accountSecurity(env), "更换手机号");
        OAChangeMobileActivity page = env.follow(OAChangeMobileActivity.class);

        // This number belongs to the account seeded by existingAccount, so the submission is
        // refused with the "already used" toast.
        type(page.findViewById("mobile"), "13800000011");
        click(page.findViewById("next"));
        assertEquals("该手机号已被使用", ShadowToast.getTextOfLatestToast());

        type(page.findViewById("mobile"), "13800000013");
        click(page.findViewById("next"));
        // The finish is asserted right after the click with no wait, so the test expects the
        // change to complete within the click.
        assertTrue(page.isFinishing());
        assertEquals("13800000013", OpenAccountSDK.getService(SessionManagerService.class).getSession().getUser().mobile);
    }
}

/*
 * Taps settings on the me tab while logged out and follows the router to the login page. There a
 * missing password is refused with a toast and the seeded password logs in. The same me-tab page
 * object is reused for a second tap, which now opens the fragment container holding the settings
 * fragment, so the gate no longer applies.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.user.UserPages;
import org.belsaria.pashanhu.user.ui.SettingFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A logged-out tap on 我 → 设置 opens the OpenAccount login page; once logged in there, 设置 opens. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class OpenAccountPageLoginTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void loggedOutTapLogsInOnTheOpenAccountPageFirst() {
        env.existingAccount("13800000005");
        NativePage me = UserPages.meTab(env);
        UserPages.tapSettings(me);
        // The logged-out tap passes through one router activity before reaching the login page.
        env.startNext(ZRouteActivity.class);
        OALoginActivity page = env.follow(OALoginActivity.class);

        type(page.findViewById("login_id"), "13800000005");
        // Only the login id is filled, so the page refuses and asks for both the phone number and
        // the password.
        click(page.findViewById("login"));
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

        type(page.findViewById("password"), AppTestEnv.PASSWORD);
        click(page.findViewById("login"));
        waitUntil(page::isFinishing);
        assertTrue(env.loginService().isLogin());
        assertTrue(env.server.isTokenValid(env.loginService().getCurrentAccessToken()));

        UserPages.tapSettings(me);
        // The settings screen is found as the container's content fragment.
        Fragment settings = env.follow(JFragmentContainerActivity.class).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(settings instanceof SettingFragment);
    }
}

/*
 * Opens the register link directly and tries a number that an existing account already holds,
 * which must be refused with a toast. It then registers a fresh number. Success is checked three
 * ways: the user is logged in, the server received a bind request with the DEFAULT platform, and
 * the next started activity is the router on the create-profile path.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.register.OARegisterActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The register link (/app/register.html): register, bind the phone, then go on to create the profile. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void registersBindsAndOpensCreateProfile() {
        env.existingAccount("13800000006");
        // The opened page is cast directly, so the link must resolve to OARegisterActivity.
        OARegisterActivity page = (OARegisterActivity) env.open("/app/register.html").get();

        type(page.findViewById("mobile"), "13800000006");
        type(page.findViewById("password"), AppTestEnv.PASSWORD);
        click(page.findViewById("next"));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        // The password typed earlier stays in its field, and only the mobile number changes for
        // the retry.
        type(page.findViewById("mobile"), "13800000007");
        click(page.findViewById("next"));
        waitUntil(page::isFinishing);
        assertTrue(env.loginService().isLogin());
        assertEquals("DEFAULT", env.server.lastRequest("/api2/identity/bind_user").json().getString("authPlatform"));

        // The onward step goes through the router activity rather than straight to a profile
        // screen.
        Intent next = shadowOf(env.app).getNextStartedActivity();
        assertEquals(ZRouteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/app/create_profile.html", next.getData().getPath());
    }
}

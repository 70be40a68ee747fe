/*
 * Drives a first third-party login end to end: a logged-out login from the host opens the login
 * page, and the shared authorize helper from ThirdPartyLoginTest answers the OAuth page, after
 * which the phone-binding page is started. The test requests an SMS code and reads it back from
 * the test server. It submits a different code first, then the real one, and finally hands the
 * binding page's result back to the login page. Each phase waits on server or activity state
 * before asserting, so the steps must run in the shown order.
 */
package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.bind.RegisterBindPhoneActivity;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first third-party login binds a phone with an SMS code. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void firstThirdPartyLoginBindsThePhoneWithTheSmsCode() {
        env.loginService().login(env.host());
        OALoginActivity page = env.startNext(OALoginActivity.class);
        ThirdPartyLoginTest.authorize(env, page, "oauth_taobao", "tb-carol");
        // The binding page is started for the login page's result only after authorization comes
        // back, so the test polls for it instead of asserting at once.
        waitUntil(() -> AppTestEnv.startedFor(page, RegisterBindPhoneActivity.class));
        RegisterBindPhoneActivity bind = env.startNextFor(page, RegisterBindPhoneActivity.class);
        assertEquals("DEFAULT", bind.getIntent().getStringExtra("authPlatform"));

        type(bind.findViewById(R.id.phone), "13800000004");
        click(bind.findViewById(R.id.bt_get_verify_code));
        // The code exists only on the test server, and polling keeps the test independent of how
        // long the SMS request takes.
        waitUntil(() -> env.server.lastSmsCode("13800000004") != null);
        String code = env.server.lastSmsCode("13800000004");

        // A wrong code is refused: nothing is bound and the page stays.
        type(bind.findViewById(R.id.sms_code), code.equals("000000") ? "111111" : "000000");
        // The wrong code is whichever of 000000 and 111111 differs from the real one, so it can
        // never match by chance.
        click(bind.findViewById(R.id.next));
        waitUntil(() -> env.server.lastRequest("/api/sms/verify_code/") != null);
        // Waiting for the verify request shows the wrong code reached the server; idling then lets
        // the refused reply be handled before checking that no bind request followed.
        AppTestEnv.idle();
        assertNull(env.server.lastRequest("/api2/identity/bind_user"));
        assertFalse(bind.isFinishing());

        type(bind.findViewById(R.id.sms_code), code);
        click(bind.findViewById(R.id.next));
        waitUntil(bind::isFinishing);
        // Success is reported to the caller as result code 100, which returnResult then delivers
        // to the login page so that it finishes.
        assertEquals(100, shadowOf(bind).getResultCode());
        env.returnResult(page, bind);
        assertTrue(page.isFinishing());
        assertTrue(env.loginService().isLogin());
        // The stored token must be one the test server still accepts, not just any non-empty
        // value.
        assertTrue(env.server.isTokenValid(env.loginService().getCurrentAccessToken()));
    }
}

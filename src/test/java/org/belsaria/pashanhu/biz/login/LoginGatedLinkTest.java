package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.biz.login.LoginTestEnv.click;
import static org.belsaria.pashanhu.biz.login.LoginTestEnv.type;
import static org.belsaria.pashanhu.biz.login.LoginTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.login.ui.login.LoginActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B3: a login-gated link opens login first; once logged in the link opens its page. */
@RunWith(RobolectricTestRunner.class)
public class LoginGatedLinkTest {

    private static final String LINK = "/app/index.html?needLogin=true#/certification";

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
    public void gatedLinkOpensLoginFirst() {
        env.existingAccount("13800000015");
        Activity home = env.host();

        Nav.from(home).to(LINK);
        env.startNext(ZRouteActivity.class);
        env.startNext(ZRouteActivity.class);
        LoginActivity login = env.startNext(LoginActivity.class);
        assertEquals(null, shadowOf(env.app).getNextStartedActivity());

        type(login.findViewById(R.id.mobile_number), "13800000015");
        type(login.findViewById(R.id.password), LoginTestEnv.PASSWORD);
        waitUntil(() -> login.findViewById(R.id.login).isEnabled());
        click(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        assertTrue(env.loginService().isLogin());

        Nav.from(home).to(LINK);
        env.startNext(ZRouteActivity.class);
        Intent page = shadowOf(env.app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("/certification", page.getData().getFragment());
    }
}

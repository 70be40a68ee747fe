package org.belsaria.pashanhu.biz.login;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.sdk.android.openaccount.ui.ui.OauthAuthorizeActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.login.LoginActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** I2: log in with a third-party account. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** Taps a third-party button on the login page and answers its authorization page. */
    static void authorize(AppTestEnv env, LoginActivity page, int button, String thirdPartyUser) {
        click(page.findViewById(button));
        OauthAuthorizeActivity auth = env.startNextFor(page, OauthAuthorizeActivity.class);
        View root = auth.getWindow().getDecorView();
        if (thirdPartyUser == null) {
            click(root.findViewWithTag("cancel"));
        } else {
            type(root.findViewWithTag("user"), thirdPartyUser);
            click(root.findViewWithTag("authorize"));
        }
        env.returnResult(page, auth);
    }

    @Test
    public void weChatAccountWithABoundPhoneLogsIn() {
        env.existingThirdPartyAccount("wx-bob", "13800000003");
        env.loginService().login(env.host());
        LoginActivity page = env.startNext(LoginActivity.class);

        authorize(env, page, R.id.tv_login_wechat, null);
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        authorize(env, page, R.id.tv_login_wechat, "wx-bob");
        waitUntil(page::isFinishing);
        assertTrue(env.loginService().isLogin());
        assertTrue(env.server.isTokenValid(env.loginService().getCurrentAccessToken()));
    }
}

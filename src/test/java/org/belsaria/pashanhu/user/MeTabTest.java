package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.user.UserTestEnv.click;
import static org.belsaria.pashanhu.user.UserTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.user.ui.UserProfileFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H1: the Me tab shows the login prompt, then the logged-in user's profile, status and top honor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class MeTabTest {

    private UserTestEnv env;

    @Before
    public void setUp() {
        env = new UserTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileStatusAndTopHonorAndOpensTheLinks() {
        Activity loggedOut = env.open(UserProfileFragment.class);
        assertEquals("登录/注册", text(loggedOut, R.id.name));
        assertEquals(View.GONE, loggedOut.findViewById(R.id.tv_honor_name).getVisibility());

        env.server.awardHonor("13900000002", "volunteer", "优秀志愿者", "一年服务满百小时", 2, "先生");
        env.server.awardHonor("13900000002", "donor", "爱心捐助者", "连续三年捐助", 1, "先生");
        String userName = env.registerAndLogIn("13900000002");
        env.nextStarted(); // the create-profile page the register flow opens
        Activity page = env.open(UserProfileFragment.class);

        // The honor with the lowest priority value is the one shown.
        waitUntil(() -> page.findViewById(R.id.tv_honor_name).getVisibility() == View.VISIBLE);
        assertEquals("爱心捐助者", text(page, R.id.tv_honor_name));
        assertEquals(env.server.profile(userName).getString("nick"), text(page, R.id.name));
        assertEquals("未认证", text(page, R.id.tv_certification_state));
        assertEquals(View.GONE, page.findViewById(R.id.rl_funding_account).getVisibility());

        click(page.findViewById(R.id.tv_honor_name));
        assertTrue(env.nextStarted().getDataString().endsWith("/app/honors.html"));
        click(page.findViewById(R.id.main_profile));
        assertTrue(env.nextStarted().getDataString().endsWith("/app/setting.html#needLogin"));
        click(page.findViewById(R.id.ci_profile_my_topics));
        assertTrue(env.nextStarted().getDataString().endsWith("#/user-post-list/" + userName));
        NativePage me = (NativePage) ((JFragmentContainerActivity) page).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(me.getToolbar().getMenu().performIdentifierAction(0, 0));
        assertTrue(env.nextStarted().getDataString().endsWith("/app/app_setting.html#needLogin"));
    }
}

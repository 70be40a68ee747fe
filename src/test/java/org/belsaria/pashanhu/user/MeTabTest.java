/*
 * Walks the Me tab of the home screen, first logged out and then after registering a user with two
 * awarded honors. Each switch to another tab and back makes the tab show fresh data. The later
 * checks read the view captured at the start, so they hold only while the tab keeps the same
 * fragment view. The test checks the nickname, the certification state, the funding account row,
 * the honor shown, and the links each entry opens.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.common.poplayer.PopLayer;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.view.BottomPageTabLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Me tab of the home screen shows the login prompt, then the logged-in user's profile, status (certified, funding account) and top honor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class MeTabTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileStatusAndTopHonorAndOpensTheLinks() {
        HomeActivity home = env.start(HomeActivity.class, new Intent(env.app, HomeActivity.class)).get();
        BottomPageTabLayout tabs = home.findViewById(R.id.home_tabs);
        // Index 4 is the Me tab.
        click(tabs.getTabItem(4).getTabItemView());
        View me = tabs.getTabItem(4).getFragment().getView();
        assertEquals("登录/注册", text(me, R.id.name));
        // Logged out, the tab shows the login prompt and hides the honor name.
        assertEquals(View.GONE, me.findViewById(R.id.tv_honor_name).getVisibility());

        env.server.awardHonor("13900000002", "volunteer", "优秀志愿者", "一年服务满百小时", 2, "先生");
        env.server.awardHonor("13900000002", "donor", "爱心捐助者", "连续三年捐助", 1, "先生");
        String userName = UserPages.registerAndLogIn(env, "13900000002");
        // Past the pages the login opens (create profile, then the certificate popup).
        waitUntil(() -> {
            Intent next = env.nextStarted();
            // Intents are drained until the certificate PopLayer shows up, which also discards the
            // create-profile page.
            return next != null && PopLayer.class.getName().equals(next.getComponent().getClassName());
        });
        // Switching to the first tab and back makes the Me tab show the logged-in state.
        click(tabs.getTabItem(0).getTabItemView());
        click(tabs.getTabItem(4).getTabItemView());

        // The honor with the lowest priority value is the one shown.
        waitUntil(() -> me.findViewById(R.id.tv_honor_name).getVisibility() == View.VISIBLE);
        assertEquals("爱心捐助者", text(me, R.id.tv_honor_name));
        // The name line shows the nickname from the server profile.
        assertEquals(env.server.profile(userName).getString("nick"), text(me, R.id.name));
        assertEquals("未认证", text(me, R.id.tv_certification_state));
        // An uncertified user has the funding account row hidden.
        assertEquals(View.GONE, me.findViewById(R.id.rl_funding_account).getVisibility());
        // The server is changed directly; the tab shows the new state only after the next switch
        // below.
        env.server.certify(userName, 2);
        click(tabs.getTabItem(0).getTabItemView());
        click(tabs.getTabItem(4).getTabItemView());
        waitUntil(() -> "已认证".equals(text(me, R.id.tv_certification_state)));
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_funding_account).getVisibility());
        // Once certified, the funding account row is shown with its result text.
        assertEquals("已添加支付宝", text(me, R.id.tv_funding_account_result));

        click(me.findViewById(R.id.tv_honor_name));
        // Each nextStarted call takes the intent started by the preceding tap, so taps and checks
        // must alternate.
        assertTrue(env.nextStarted().getDataString().endsWith("/app/honors.html"));
        click(me.findViewById(R.id.main_profile));
        assertTrue(env.nextStarted().getDataString().endsWith("/app/setting.html#needLogin"));
        click(me.findViewById(R.id.ci_profile_my_topics));
        assertTrue(env.nextStarted().getDataString().endsWith("#/user-post-list/" + userName));
        NativePage page = (NativePage) tabs.getTabItem(4).getFragment();
        // performIdentifierAction returns true only when the menu item with id 0 was handled, here
        // opening app settings.
        assertTrue(page.getToolbar().getMenu().performIdentifierAction(0, 0));
        assertTrue(env.nextStarted().getDataString().endsWith("/app/app_setting.html#needLogin"));
    }
}

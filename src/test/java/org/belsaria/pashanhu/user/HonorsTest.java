/*
 * Awards honors on the test server, then opens the honors page by route and checks its card pager,
 * text and indicator. It shares the shown certificate as an image, and saves a card's certificate
 * into the photo album. The second test shows that the page lists the honors of the user named in
 * the link's username parameter, even with no one logged in. With no name and no login, the page
 * opens with no cards.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;

import im.ycz.zrouter.Nav;

import java.io.File;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.uikit.RecyclerPager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Browse my honor cards and share a certificate image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class HonorsTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /**
     * Reads a TextView's text by id from the page.
     */
    private static String text(AppCompatActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesHonorCardsAndSharesCertificateImage() {
        env.server.awardHonor("13900000007", "volunteer", "优秀志愿者", "一年服务满百小时", 2, "先生");
        env.server.awardHonor("13900000007", "donor", "爱心捐助者", "连续三年捐助", 1, "先生");
        String userName = UserPages.registerAndLogIn(env, "13900000007");
        env.nextStarted(); // the create-profile page the register flow opens
        // Nav routes the honors path to a fragment container activity, which follow then picks up.
        Nav.from(env.app).to("/app/honors.html");
        AppCompatActivity page = env.follow(JFragmentContainerActivity.class);

        // The card text appears only after the honor list loads, so it is awaited.
        waitUntil(() -> "优秀志愿者".equals(text(page, R.id.user_honor_tv_title)));
        assertEquals("一年服务满百小时", text(page, R.id.user_honor_tv_description));
        ViewGroup indicator = page.findViewById(R.id.user_honor_pager_indicator);
        // The indicator has one child per honor, two here.
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());

        // A swipe to the next card updates the text and the indicator.
        RecyclerPager cards = page.findViewById(R.id.user_honor_rv_card_slider);
        // A large horizontal fling moves the pager by one card, to position 1.
        cards.fling(8000, 0);
        idle();
        assertEquals(1, cards.getCurrentPosition());
        assertEquals("爱心捐助者", text(page, R.id.user_honor_tv_title));
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());

        NativePage honors = (NativePage) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Menu item 0 on the page's toolbar starts the share flow.
        honors.getToolbar().getMenu().performIdentifierAction(0, 0);
        // The share chooser is a fragment tagged ShareLink, which appears asynchronously.
        waitUntil(() -> page.getSupportFragmentManager().findFragmentByTag("ShareLink") != null);
        UserPages.shareTo(page, "更多");
        ShareAction shared = ShareAction.getLastShare();
        // The share text names the honor of the current card, the second one.
        assertEquals("我获得了示例慈善组织的\"爱心捐助者\"称号", shared.getText());
        assertEquals(750, shared.getMedia().getBitmap().getWidth());
        // The shared image is a 750 by 1230 bitmap.
        assertEquals(1230, shared.getMedia().getBitmap().getHeight());

        // The card's download button saves the certificate to the photo album.
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.user_honor_iv_card_download).performClick();
        // Saved certificates land in the public DCIM directory.
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Exactly one file is expected, so the album must start empty in each test.
        waitUntil(() -> album.listFiles() != null && album.listFiles().length == 1);
        // The file name starts with the user's nickname, then the honor name, each followed by an
        // underscore.
        assertTrue(album.listFiles()[0].getName().startsWith(env.server.profile(userName).getString("nick") + "_爱心捐助者_"));
    }

    @Test
    public void showsTheHonorsOfTheUserNamedInTheLinkToAnyone() {
        env.server.awardHonor("13900000011", "volunteer", "优秀志愿者", "一年服务满百小时", 2, "女士");
        String userName = UserPages.registerAndLogIn(env, "13900000011");
        env.loginService().logout();
        // Logout completes asynchronously, so the session state is awaited.
        waitUntil(() -> !env.loginService().isLogin());
        env.nextStarted(); // the create-profile page the register flow opens

        // With no one logged in and no name in the link, the page opens with no cards.
        Nav.from(env.app).to("/app/honors.html");
        AppCompatActivity empty = env.follow(JFragmentContainerActivity.class);
        // Waiting for the list request makes the empty indicator a result of a finished load, not
        // of a page that has not loaded yet.
        waitUntil(() -> env.server.lastRequest("/api2/honor/list") != null);
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.user_honor_pager_indicator)).getChildCount());

        // The username parameter names whose honors to show, and they load while logged out.
        Nav.from(env.app).to("/app/honors.html?username=" + userName);
        AppCompatActivity page = env.follow(JFragmentContainerActivity.class);
        waitUntil(() -> "优秀志愿者".equals(text(page, R.id.user_honor_tv_title)));
    }
}

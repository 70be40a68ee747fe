/*
 * Drives the project detail hybrid page while logged in. It opens project 2 through HybridPages,
 * waits for the follow action to appear in the toolbar menu, and checks that the page asked the
 * server for project 2. It then follows, cancels and confirms an unfollow, flips the danmu switch
 * and reads the result through the page script, and finally opens the share dialog and taps a
 * platform. Each section relies on state left by the one before, so the order matters.
 */
package org.belsaria.pashanhu.biz.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckedTextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.hybrid.HybridPages;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.share.JMFShareDialog;
import org.belsaria.pashanhu.view.CountableView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A single test walks the page's toolbar actions in sequence on one opened page.
 */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest {
    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** Follow at once, unfollow after confirming, the danmu switch the page asks about, share. */
    @Test
    public void followUnfollowDanmuAndShare() {
        // This user name is what the server lists among project 2's stargazers after a follow.
        String userName = env.loggedIn("13900139000").getUser().getUserName();
        ProjectDetailFragment page = (ProjectDetailFragment) HybridPages.open(env,
                JMFEnvironment.getDomainWithScheme() + "/app/index.html#/project-detail/2");
        Menu menu = page.getAppBar().getToolbar().getMenu();
        // The menu is polled until the follow item exists, before anything reads from it.
        AppTestEnv.waitUntil(() -> menu.findItem(R.id.action_follow_project) != null);
        assertEquals(2, env.server.lastRequest("/api2/v2/project/detail").json().getIntValue("id"));
        CountableView follow = menu.findItem(R.id.action_follow_project).getActionView()
                .findViewById(R.id.crv_project_follower_count);
        assertFalse(follow.isChecked());
        // The follower count starts at 0 for project 2 on the test server.
        assertEquals("0", follow.getText().toString());

        follow.performClick();
        AppTestEnv.waitUntil(follow::isChecked);
        assertTrue(env.server.stargazers(2).contains(userName));
        assertEquals("1", follow.getText().toString());

        // Unfollowing asks first: "暂不" keeps the follow, "取消关注" drops it.
        follow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work queued by the dialog button before checking that
        // the follow was kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(follow.isChecked());
        // Still one /api2/star request, the original follow, so the cancelled unfollow sent
        // nothing.
        assertEquals(1, env.server.requests("/api2/star").size());
        follow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestEnv.waitUntil(() -> !follow.isChecked());
        assertFalse(env.server.stargazers(2).contains(userName));
        assertEquals("0", follow.getText().toString());

        // The page asks whether danmu is on; the switch in the title bar turns it off.
        PageScript script = HybridPages.script(page);
        // The script call returns a JSON reply, and the substring check reads its data flag
        // without parsing it.
        assertTrue(script.call("isProjectDanmuOn", "").toString().contains("\"data\":true"));
        CheckedTextView danmu = menu.findItem(R.id.action_toggle_project_danmu).getActionView()
                .findViewById(R.id.ctv_project_danmu);
        danmu.performClick();
        assertTrue(script.call("isProjectDanmuOn", "").toString().contains("\"data\":false"));

        // Sharing offers the project's title and slogan with the page's link.
        menu.performIdentifierAction(R.id.action_share_project, 0);
        // Idling lets the dialog fragment commit so that it can be found by its ShareLink tag.
        shadowOf(Looper.getMainLooper()).idle();
        JMFShareDialog share = (JMFShareDialog) page.getActivity().getSupportFragmentManager().findFragmentByTag("ShareLink");
        RecyclerView grid = share.getDialog().findViewById(R.id.list);
        // The grid is measured and laid out by hand at 480 by 800 so that view holders exist for
        // findViewHolderForAdapterPosition.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // The item at adapter position 2 is expected to be the SINA platform, as the next
        // assertion checks.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(SHARE_MEDIA.SINA, ShareAction.getLastShare().getPlatform());
        // The share text is the project title and slogan joined by a space, then another space and
        // the page URL.
        assertEquals("科学实验箱 | 把实验带进课堂 " + page.getURL(), ShareAction.getLastShare().getText());
    }
}

/*
 * Edits profile fields from the personal-info page under Robolectric. Each test registers a fresh
 * user, opens personal info, taps a row, types into the editor and taps save. It then checks the
 * toast, the request the server recorded, the stored profile and the cell shown back on personal
 * info. The personal-info controller is paused while an editor covers it and resumed once the
 * editor finishes, as Android would. Empty input is refused with no request sent, and an expired
 * token makes the save fail while the editor stays open.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.uikit.cellview.CellItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Edit one profile field and the self-introduction, from 我 → the header → personal info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class ProfileFieldsTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();
    private String userName;
    private ActivityController<JFragmentContainerActivity> info;

    @Before
    public void setUp() {
        userName = UserPages.registerAndLogIn(env, "13900000005");
        env.nextStarted(); // the create-profile page the register flow opens
        info = UserPages.personalInfo(env);
    }

    /** Taps the row on personal info; the page it opens covers personal info. */
    private AppCompatActivity edit(String row) {
        AppCompatActivity page = UserPages.tapRow(env, info.get(), row);
        // Pausing personal info matches the lifecycle while the editor is on top. savedAndShown
        // resumes it, and rows are read only after that.
        info.pause();
        return page;
    }

    /** Taps the page's save item in its toolbar. */
    private static void save(AppCompatActivity activity) {
        NativePage page = (NativePage) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Menu item id 1 is the save item on these editor pages. idle() then runs the work the
        // action queued.
        page.getToolbar().getMenu().performIdentifierAction(1, 0);
        AppTestEnv.idle();
    }

    /** The saved page closes and personal info shows again with the value. */
    private void savedAndShown(AppCompatActivity page, int row, String value) {
        // A successful save closes the editor. Until it finishes, personal info is not resumed.
        waitUntil(page::isFinishing);
        info.resume();
        CellItem cell = info.get().findViewById(row);
        // The cell's text is polled because the refreshed value may arrive after the resume.
        waitUntil(() -> value.equals(cell.getValueText()));
    }

    @Test
    public void editsTheNickname() {
        String nick = env.server.profile(userName).getString("nick");
        AppCompatActivity page = edit("昵称");
        TextView field = page.findViewById(R.id.content_edittext);
        assertEquals(nick, field.getText().toString());
        assertEquals("请输入昵称", field.getHint().toString());

        type(field, "");
        save(page);
        // Empty content is stopped before any request: the toast shows and no profile request was
        // recorded.
        assertEquals("请填写内容～～", ShadowToast.getTextOfLatestToast());
        assertNull(env.server.lastRequest("/api2/user/profile"));

        type(field, "山间小路");
        save(page);
        savedAndShown(page, R.id.ci_profile_nick_name, "山间小路");
        assertEquals("山间小路", env.server.profile(userName).getString("nick"));
    }

    @Test
    public void countsTheIntroductionAndSavesIt() {
        AppCompatActivity page = edit("个人简介");
        TextView field = page.findViewById(R.id.content_edittext);
        TextView length = page.findViewById(R.id.text_length);
        type(field, "读".repeat(150));
        // Typing 150 characters still reads 140/140, so the editor keeps at most 140.
        assertEquals("140/140", length.getText().toString());

        type(field, "");
        save(page);
        assertEquals("请填写内容～～", ShadowToast.getTextOfLatestToast());
        assertNull(env.server.lastRequest("/api2/user/profile"));

        type(field, "喜欢读书和徒步");
        assertEquals("7/140", length.getText().toString());
        save(page);
        savedAndShown(page, R.id.ci_profile_intro, "喜欢读书和徒步");
        assertEquals("喜欢读书和徒步", env.server.profile(userName).getString("introduction"));
    }

    @Test
    public void anEditRejectedForAnExpiredLoginShowsTheFailureAndStays() {
        // The current token is expired before editing. The save then reaches the server and is
        // refused there, not on the client.
        env.server.expireToken(env.loginService().getCurrentAccessToken());
        AppCompatActivity page = edit("学校/机构");
        TextView field = page.findViewById(R.id.content_edittext);
        assertEquals("请输入学校或机构", field.getHint().toString());
        type(field, "示例大学");
        save(page);

        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("修改失败: 请先登录", ShadowToast.getTextOfLatestToast());
        // The request still went out with the typed organization, so the failure toast comes from
        // the server's answer.
        assertEquals("示例大学", env.server.lastRequest("/api2/user/profile").json().getString("organization"));
        assertFalse(page.isFinishing());
    }
}

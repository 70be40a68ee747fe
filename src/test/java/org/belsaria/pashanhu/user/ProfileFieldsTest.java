package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.user.UserTestEnv.type;
import static org.belsaria.pashanhu.user.UserTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.user.ui.ProfileBriefFragment;
import org.belsaria.pashanhu.user.ui.ProfileEditFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H3 edit one profile field and H4 edit the self-introduction. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFieldsTest {

    private UserTestEnv env;
    private String userName;

    @Before
    public void setUp() {
        env = new UserTestEnv();
        userName = env.registerAndLogIn("13900000005");
        env.nextStarted(); // the create-profile page the register flow opens
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** Taps the page's save item in its toolbar. */
    private static void save(AppCompatActivity activity) {
        NativePage page = (NativePage) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        page.getToolbar().getMenu().performIdentifierAction(1, 0);
        UserTestEnv.idle();
    }

    @Test
    public void editsTheFieldNamedByTheKeyInTheUrl() {
        Intent request = new Intent().setData(Uri.parse(env.server.baseUrl() + "/app/profile_edit.html?key=organization"))
                .putExtra("title", "学校/机构").putExtra("placeholder", "填写学校或机构").putExtra("value", "");
        AppCompatActivity page = env.open(ProfileEditFragment.class, request);
        TextView field = page.findViewById(R.id.content_edittext);
        assertEquals("填写学校或机构", field.getHint().toString());

        save(page);
        assertEquals("请填写内容～～", ShadowToast.getTextOfLatestToast());
        assertNull(env.server.lastRequest("/api2/user/profile"));

        type(field, "示例大学");
        save(page);
        waitUntil(page::isFinishing);
        assertEquals("示例大学", env.server.profile(userName).getString("organization"));
    }

    @Test
    public void countsTheIntroductionAndSavesIt() {
        AppCompatActivity page = env.open(ProfileBriefFragment.class, new Intent().putExtra("value", "你好"));
        TextView field = page.findViewById(R.id.content_edittext);
        TextView length = page.findViewById(R.id.text_length);
        assertEquals("2/140", length.getText().toString());

        type(field, "喜欢读书和徒步");
        assertEquals("7/140", length.getText().toString());
        save(page);
        waitUntil(page::isFinishing);
        assertEquals("喜欢读书和徒步", env.server.profile(userName).getString("introduction"));
    }

    @Test
    public void anEditRejectedForAnExpiredLoginShowsTheFailureAndStays() {
        env.server.expireToken(env.loginService().getCurrentAccessToken());
        AppCompatActivity page = env.open(ProfileEditFragment.class,
                new Intent().setData(Uri.parse(env.server.baseUrl() + "/app/profile_edit.html?key=organization")));
        type(page.findViewById(R.id.content_edittext), "示例大学");
        save(page);

        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("修改失败: 请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}

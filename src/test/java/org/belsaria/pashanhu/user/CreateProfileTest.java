/*
 * Follows registration to the create-profile page and checks that Back is refused with a toast. It
 * checks that submit is enabled only while the nickname is non-empty. Cancelling the avatar picker
 * must leave the page open. Submitting with a photo, nickname and email must store all three on
 * the server, with the avatar pointing at the one uploaded file.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.user.ui.CreateProfileActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** After registering, the user fills in avatar, nickname and email on the create-profile page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class CreateProfileTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void createsProfileWithAvatarNicknameAndEmail() {
        // registerAndLogIn returns the new user name and leaves the create-profile page as the
        // next started activity.
        String userName = UserPages.registerAndLogIn(env, "13900000001");
        CreateProfileActivity page = env.follow(CreateProfileActivity.class);

        // Back does not leave the page, and submit waits for a nickname.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Refusing Back shows this toast.
        assertEquals("请补全个人信息", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(page.findViewById(R.id.login).isEnabled());
        type(page.findViewById(R.id.nickname), "小明");
        // The button state follows the text change, so it is awaited rather than read at once.
        waitUntil(() -> page.findViewById(R.id.login).isEnabled());
        type(page.findViewById(R.id.nickname), "");
        // Clearing the nickname disables submit again.
        waitUntil(() -> !page.findViewById(R.id.login).isEnabled());

        click(page.findViewById(R.id.avatar));
        // Cancelling the picker must not finish the page.
        UserPages.cancelPick(env);
        assertFalse(page.isFinishing());
        click(page.findViewById(R.id.avatar));
        UserPages.pickPhoto(env);
        type(page.findViewById(R.id.nickname), "小明");
        type(page.findViewById(R.id.email), "xm@example.com");
        waitUntil(() -> page.findViewById(R.id.login).isEnabled());
        click(page.findViewById(R.id.login));
        // The page finishes once the profile is submitted.
        waitUntil(page::isFinishing);

        JSONObject profile = env.server.profile(userName);
        assertEquals("小明", profile.getString("nick"));
        assertEquals("xm@example.com", profile.getString("email"));
        assertEquals(1, env.server.uploadedFiles().size());
        // Exactly one file is uploaded, and the stored avatar URL ends with that file's URL.
        assertTrue(profile.getString("avatar").endsWith(env.server.uploadedFiles().get(0).url));
    }
}

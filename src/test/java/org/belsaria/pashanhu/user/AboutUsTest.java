/*
 * Opens the about page from settings and checks its version line. It then long-presses the logo
 * and expects a fragment container activity hosting DebugFragment.
 */
package org.belsaria.pashanhu.user;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.debug.DebugFragment;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 我 → 设置 → 关于我们 shows the app version; a long press on the logo opens the debug page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class AboutUsTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void showsVersionAndLongPressOnLogoOpensDebugPage() {
        env.loggedIn("13900000012");
        // settings opens the settings page and tapRow taps the row with this label, returning the
        // activity it starts.
        AppCompatActivity page = UserPages.tapRow(env, UserPages.settings(env), "关于我们");

        assertEquals("版本: 1.0.5", ((TextView) page.findViewById(R.id.version)).getText().toString());

        page.findViewById(R.id.logo).performLongClick();
        AppTestEnv.idle();
        // follow takes the activity of this class that the long press started.
        JFragmentContainerActivity debug = env.follow(JFragmentContainerActivity.class);
        // The fragment in the content frame is compared by exact class, so a subclass of
        // DebugFragment would fail.
        assertEquals(DebugFragment.class, debug.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
    }
}

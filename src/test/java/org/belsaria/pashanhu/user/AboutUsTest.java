package org.belsaria.pashanhu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.user.ui.AboutUsFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H7: about us shows the app version; a long press on the logo opens the debug page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class AboutUsTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void showsVersionAndLongPressOnLogoOpensDebugPage() {
        android.app.Activity page = UserPages.open(env, AboutUsFragment.class);

        assertEquals("版本: 1.0.5", ((TextView) page.findViewById(R.id.version)).getText().toString());

        page.findViewById(R.id.logo).performLongClick();
        Intent next = env.nextStarted();
        assertTrue(next.getDataString(), next.getDataString().endsWith("/app/debug.html"));
    }
}

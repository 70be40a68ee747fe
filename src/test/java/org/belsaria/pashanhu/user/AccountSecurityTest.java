/*
 * Walks from settings to the account security page. It checks the toolbar title of its NativePage
 * fragment and that both row labels appear somewhere in the window.
 */
package org.belsaria.pashanhu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 我 → 设置 → 账号与安全 shows the account security page with its password and mobile rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class AccountSecurityTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void accountSecurityPageShowsItsTitleAndRows() {
        env.loggedIn("13900000013");
        AppCompatActivity activity = UserPages.accountSecurity(env);

        // The page is a NativePage fragment placed in the content frame, which owns the toolbar
        // being checked.
        NativePage page = (NativePage) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("账号安全", page.getToolbar().getTitle().toString());
        // Searching from the decor view finds the row labels anywhere in the window, not only
        // inside the fragment's own view.
        View root = activity.getWindow().getDecorView();
        assertNotNull(UserPages.findText(root, "修改密码"));
        assertNotNull(UserPages.findText(root, "更换手机号"));
    }
}

package org.belsaria.pashanhu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.user.ui.AccountSecurityFragment;
import org.belsaria.pashanhu.user.ui.UserCertificationFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H8 account security page and H12 user certification page (pages without data of their own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class AccountSecurityAndCertificationTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    private static NativePage page(AppCompatActivity activity) {
        return (NativePage) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void accountSecurityPageShowsItsTitleAndPasswordRow() {
        AppCompatActivity activity = UserPages.open(env, AccountSecurityFragment.class);

        assertEquals("账号安全", page(activity).getToolbar().getTitle().toString());
        assertNotNull(UserPages.findText(activity.getWindow().getDecorView(), "修改密码"));
    }

    @Test
    public void certificationPageShowsItsList() {
        AppCompatActivity activity = UserPages.open(env, UserCertificationFragment.class);

        assertNotNull(UserPages.findText(activity.getWindow().getDecorView(), "认证"));
    }
}

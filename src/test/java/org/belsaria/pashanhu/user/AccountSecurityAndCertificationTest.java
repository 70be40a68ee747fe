package org.belsaria.pashanhu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;

import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.user.ui.AccountSecurityFragment;
import org.belsaria.pashanhu.user.ui.UserCertificationFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H8 account security page and H12 user certification page (pages without data of their own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class AccountSecurityAndCertificationTest {

    private UserTestEnv env;

    @Before
    public void setUp() {
        env = new UserTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static NativePage page(AppCompatActivity activity) {
        return (NativePage) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void accountSecurityPageShowsItsTitleAndPasswordRow() {
        AppCompatActivity activity = env.open(AccountSecurityFragment.class);

        assertEquals("账号安全", page(activity).getToolbar().getTitle().toString());
        assertNotNull(UserTestEnv.findText(activity.getWindow().getDecorView(), "修改密码"));
    }

    @Test
    public void certificationPageShowsItsList() {
        AppCompatActivity activity = env.open(UserCertificationFragment.class);

        assertNotNull(UserTestEnv.findText(activity.getWindow().getDecorView(), "认证"));
    }
}

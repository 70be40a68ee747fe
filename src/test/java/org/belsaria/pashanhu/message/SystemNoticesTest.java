package org.belsaria.pashanhu.message;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G7: the system notices page. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class SystemNoticesTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void systemNoticesPageSaysThereAreNoNotices() {
        Nav.from(env.app).toFragment(SystemMsgListFragment.class);
        JFragmentContainerActivity page = env.startNext(JFragmentContainerActivity.class);

        assertEquals("系统通知", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("暂时没有系统通知", ((TextView) page.findViewById(R.id.ev_empty_result)
                .findViewById(R.id.tv_error_message)).getText().toString());
    }
}

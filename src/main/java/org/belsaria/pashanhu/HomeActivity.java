package org.belsaria.pashanhu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.biz.home.HotFragment;
import org.belsaria.pashanhu.biz.user.HonorCertificatePopupChecker;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.hybrid.H5UpdateManager;
import org.belsaria.pashanhu.common.ui.activity.BaseActivity;
import org.belsaria.pashanhu.common.utils.AppUpdateDelegate;
import org.belsaria.pashanhu.message.MessageNotifyEvent;
import org.belsaria.pashanhu.message.MsgUnreadCounter;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.components.ProjectComponentService;
import org.belsaria.pashanhu.servicehub.components.TopicComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.uikit.BottomTabLayout.TabItem;
import org.belsaria.pashanhu.user.ui.UserProfileFragment;
import org.belsaria.pashanhu.view.BottomPageTabLayout;

public class HomeActivity extends BaseActivity {

    private BottomPageTabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView inflate any views, or it
        // does not apply to them.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mTabLayout = (BottomPageTabLayout) findViewById(R.id.home_tabs);
        setUpTabLayout();

        AppUpdateDelegate.attach(this);
        H5UpdateManager.getInstance().checkUpdate(Globals.getApplication());

        HonorCertificatePopupChecker.INSTANCE.attach(this);
    }

    /**
     * Tab order fixes the indices used elsewhere. Back returns to index 0, the message red dot is
     * index 3, and the "tab" extra accepts 0..3. Reordering tabs means updating those numbers.
     */
    public void setUpTabLayout() {
        mTabLayout.bindLayout(getSupportFragmentManager(), R.id.home_container);
        List<TabItem> tabItemList = new ArrayList<>();
        ProjectComponentService projectComponentService =
                (ProjectComponentService) ServiceHub.getInstance()
                        .getComponentService(ProjectComponentService.class);
        TopicComponentService topicComponentService =
                (TopicComponentService) ServiceHub.getInstance()
                        .getComponentService(TopicComponentService.class);
        MessageComponentService messageComponentService =
                (MessageComponentService) ServiceHub.getInstance()
                        .getComponentService(MessageComponentService.class);
        tabItemList.add(
                new TabItem("首页", R.drawable.ic_home_featured, HotFragment.newInstance()));
        tabItemList.add(new TabItem("项目", R.drawable.ic_home_project,
                projectComponentService.getProjectListFragment()));
        tabItemList.add(new TabItem("动态", R.drawable.ic_home_topics,
                topicComponentService.getTopicListFragment()));
        tabItemList.add(new TabItem("消息", R.drawable.ic_home_message,
                messageComponentService.getMessageHubFragment(), R.drawable.ic_arrow));
        tabItemList.add(
                new TabItem("我", R.drawable.ic_home_profile, new UserProfileFragment()));
        mTabLayout.setupTabs(tabItemList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any tab but the first switches to the first tab and consumes the event. Only
        // back on the first tab reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTabLayout.getSelectedTabPosition() != 0) {
            mTabLayout.select(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe
    public void answerAvailable(MessageNotifyEvent event) {
        MsgUnreadCounter counter = MsgUnreadCounter.getInstance();
        // The message tab shows its red dot only while the total unread count is above zero.
        mTabLayout.getTabItem(3).showReddotIndicator(counter.getTotalCount() > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JMFBus.get().register(this);
        MsgUnreadCounter.getInstance().checkUnread();

        // getIntent() still holds the launching intent, since onNewIntent does not replace it. Its
        // "tab" extra is applied again on every resume.
        indexIntentTab(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        indexIntentTab(intent.getExtras());
    }

    /**
     * "tab" must be a decimal String from 0 to 3, so the last tab (index 4) cannot be chosen this
     * way. Other values are ignored.
     */
    private void indexIntentTab(Bundle bundle) {
        if (bundle != null && bundle.containsKey("tab")) {
            try {
                // A missing or non-String value makes getString return null, and
                // Integer.valueOf(null) throws NumberFormatException, which lands in the empty
                // catch.
                int tabIndex = Integer.valueOf(bundle.getString("tab"));
                if (tabIndex >= 0 && tabIndex <= 3) {
                    mTabLayout.select(tabIndex);
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister before super so no bus event reaches a destroyed activity.
        JMFBus.get().unregister(this);
        super.onDestroy();
    }
}

package org.belsaria.pashanhu.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.home.HotFragment;
import org.belsaria.pashanhu.biz.message.MessageHubFragment;
import org.belsaria.pashanhu.biz.message.MessageNotifyEvent;
import org.belsaria.pashanhu.message.MsgUnreadCounter;
import org.belsaria.pashanhu.biz.profile.ProfileNativeFragment;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.hybrid.H5UpdateManager;
import org.belsaria.pashanhu.common.ui.activity.BaseActivity;
import org.belsaria.pashanhu.common.utils.ApkUpdateManager;
import org.belsaria.pashanhu.common.utils.PermissionHelper;
import org.belsaria.pashanhu.servicehub.components.ProjectComponentService;
import org.belsaria.pashanhu.servicehub.components.TopicComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.uikit.BottomTabLayout;
import org.belsaria.pashanhu.uikit.BottomTabLayout.TabItem;

public class HomeActivity extends BaseActivity {

    private BottomTabLayout mTabLayout;
    private String mCurrentFragmentTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // keep the manifest theme.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // Posting to the main looper defers the update checks until onCreate has returned, so they
        // do not hold up the first layout.
        new Handler().post(() -> {
            H5UpdateManager.getInstance().checkUpdate(Globals.getApplication());
            ApkUpdateManager.checkUpdate(this);
        });
    }

    public void initView() {
        mTabLayout = findViewById(R.id.home_tabs);
        setUpTabLayout();
    }

    public void setUpTabLayout() {
        List<TabItem> tabItemList = new ArrayList<>();

        ProjectComponentService projectComponentService = ServiceHub.getInstance().getComponentService(ProjectComponentService.class);
        TopicComponentService topicComponentService = ServiceHub.getInstance().getComponentService(TopicComponentService.class);

        // Tab positions are used by index elsewhere. Back returns to 0, the unread red dot goes on
        // 3, and intent "tab" values only reach 0 to 3.
        tabItemList.add(new TabItem("首页", R.drawable.ic_home_featured, HotFragment.newInstance("/static/wxd/index.html#/home", true)));
        tabItemList.add(new TabItem("项目", R.drawable.ic_home_project, projectComponentService.getProjectListFragment()));
        tabItemList.add(new TabItem("动态", R.drawable.ic_home_topics, topicComponentService.getTopicListFragment()));
        tabItemList.add(new TabItem("消息", R.drawable.ic_home_message, MessageHubFragment.newInstance("/static/m/message.html", true), R.drawable.ic_arrow));
        tabItemList.add(new TabItem("我", R.drawable.ic_home_profile, ProfileNativeFragment.newInstance("/static/m/personal_homepage.html", false)));

        mTabLayout.setOnTabSelectedListener(new BottomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
				commitFragment( mTabLayout.getTabItem(position).getFragment());
            }

            @Override
            public void onCurrentTabClicked(int position) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(mCurrentFragmentTag);
                // Tapping the already selected tab is forwarded only to fragments that implement
                // the listener. Others ignore it.
                if ( currentFragment instanceof  BottomTabLayout.onCurrentTabClickListener){
                    ((BottomTabLayout.onCurrentTabClickListener) currentFragment).onTabClicked();
                }
            }
        });
        mTabLayout.setupTabs(tabItemList);
    }

    /**
     * Fragments are tagged by class name, so each tab needs its own fragment class; two tabs of
     * one class would find each other's tag. Selecting the current fragment commits nothing.
     */
    public void commitFragment(Fragment target) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(mCurrentFragmentTag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            if ( currentFragment != target ){
                if (!target.isAdded()) {
                    String tag = target.getClass().getName();
                    // Switches hide the old fragment instead of removing it, so its views and
                    // state survive. commitAllowingStateLoss avoids an exception if a tab is
                    // picked after state was saved.
                    transaction.hide(currentFragment).add(R.id.home_container, target, tag).commitAllowingStateLoss();
                } else {
                    transaction.hide(currentFragment).show(target).commitAllowingStateLoss();
                }
            }
        } else {
            // The first fragment shown has nothing to hide, so it replaces the container contents
            // with a plain commit.
            transaction.replace(R.id.home_container, target, target.getClass().getName()).commit();
        }
        mCurrentFragmentTag = target.getClass().getName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any other tab returns to tab 0 and consumes the event. Only on tab 0 does it
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTabLayout.getSelectedTabPosition() != 0) {
            mTabLayout.select(0);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Subscribe public void answerAvailable(MessageNotifyEvent event) {
        MsgUnreadCounter counter = MsgUnreadCounter.getInstance();
        mTabLayout.getTabItem(3).showReddotIndicator(counter.getTotalCount() > 0);
    }

    /**
     * Asks the home screen to show one of its tabs (posted on JMFBus, e.g. after logging out).
     */
    public static class TabEvent {
        public final int tab;

        public TabEvent(int tab) {
            this.tab = tab;
        }
    }

    @Subscribe public void answerAvailable(TabEvent event) {
        mTabLayout.select(event.tab);
    }

    @Override protected void onResume() {
        super.onResume();
        JMFBus.get().register(this);
        indexIntentTab(getIntent().getExtras());
    }

    private void indexIntentTab(Bundle bundle) {
        if (bundle != null && bundle.containsKey("tab")) {
            try {
                // The tab may arrive as an int (from launch) or as a string
                int tabIndex = Integer.valueOf(String.valueOf(bundle.get("tab")));
                // Only 0 to 3 are accepted, so the last tab cannot be chosen this way. Non-numeric
                // values are dropped silently.
                if (tabIndex >= 0 && tabIndex <= 3) {
                    mTabLayout.select(tabIndex);
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        indexIntentTab(intent.getExtras());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        JMFBus.get().unregister(this);
    }

    public static void launch(Context context, int tabIndex) {
        Intent intent = new Intent(context, HomeActivity.class);
        // An existing HomeActivity is brought forward rather than recreated, so the new tab
        // arrives through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("tab", tabIndex);
        context.startActivity(intent);
    }
}

/*
 * Replaces a HybridPage's main content with a bottom tab bar, where each tab owns a child
 * HybridPage that loads the tab's URL. attach hides the toolbar, placeholder and status bar view
 * and builds a TabItem per entry. It then wires the tab listener, installs the tabs, adds the
 * inflated layout and slides the tab container up into place. On Lollipop and above, the window is
 * first made edge-to-edge with a transparent status bar, and that wiring waits for the next global
 * layout. Each tab selection calls commitFragment, which uses mCurrentFragmentTag to hide the
 * previous page and show or add the new one.
 */
package org.belsaria.pashanhu.common.hybrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.ycz.zrouter.utils.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.hybrid.entity.BottomTabItem;
import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.uikit.BottomTabLayout;

public class BottomTabDelegate {

    /**
     * Tag (the page URL) of the fragment last committed; it stays null until the first commit,
     * which makes commitFragment use replace.
     */
    private String mCurrentFragmentTag = null;

    public void attach(HybridPage parent, List<BottomTabItem> tabs) {

        LinearLayout contentContainer = parent.getView().findViewById(R.id.main_content);
        FrameLayout frameContainer = (FrameLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.partial_h5_multi_tabs, null, false);
        final BottomTabLayout tabLayout = frameContainer.findViewById(R.id.tabs);
        parent.getAppBar().getToolbar().setVisibility(View.GONE);
        parent.getToolbarPlaceholder().setVisibility(View.GONE);
        parent.getView().findViewById(R.id.status_bar).setVisibility(View.GONE);

        List<BottomTabLayout.TabItem> tabItemList = new ArrayList<>();
        for (BottomTabItem item : tabs) {
            // Each tab URL is passed through URLHelper.wrapIfNeeded with the environment's scheme
            // and domain before it is set on its own page.
            String url = URLHelper.wrapIfNeeded(item.url, JMFEnvironment.getScheme(), JMFEnvironment.getDomain());
            HybridPage page = new HybridPage();
            page.setArguments(url, true);
            tabItemList.add(new BottomTabLayout.TabItem(item.title, item.icon, item.selectedIcon, page));
        }

        // Existing children are removed first, so the parent's original content is no longer shown
        // once the tab layout is added.
        contentContainer.removeAllViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = parent.getActivity().getWindow();
            // Dark status bar icons are requested, and content is laid out behind the status bar,
            // which the transparent colour below then exposes.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the tab setup runs once even though global
                    // layout fires again on later layouts.
                    window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    tabLayout.setOnTabSelectedListener(new BottomTabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(int position) {
                            commitFragment(parent.getChildFragmentManager(), tabLayout.getTabItem(position).getFragment());
                        }

                        @Override
                        public void onCurrentTabClicked(int position) {

                        }
                    });
                    // The selection listener is installed before setupTabs, so a selection raised
                    // while the tabs are set up, if any, already commits a fragment.
                    tabLayout.setupTabs(tabItemList);
                    contentContainer.addView(frameContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    View tabContainer = contentContainer.findViewById(R.id.tab_container);
                    // The bar starts shifted down by the tab layout's Y plus 56dp, then animates
                    // back to 0 over 300ms after a 100ms delay. For example, with a Y of 0 at 3x
                    // density it starts 168px lower.
                    tabContainer.setTranslationY(tabLayout.getY() + ViewUtil.dp2px(56));
                    tabContainer.animate().translationY(0).setDuration(300).setStartDelay(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Bottom padding is applied only when the slide ends, so the fragment
                            // frame reserves 56dp for the bar without an empty strip showing
                            // during the animation.
                            contentContainer.findViewById(R.id.frame_container).setPadding(0, 0, 0, ViewUtil.dp2px(56));
                        }
                    }).start();
                }
            });
        } else {

            // Before Lollipop the same setup runs at once, without waiting for layout and without
            // changing the status bar.
            tabLayout.setOnTabSelectedListener(new BottomTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    commitFragment(parent.getChildFragmentManager(), tabLayout.getTabItem(position).getFragment());
                }

                @Override
                public void onCurrentTabClicked(int position) {

                }
            });
            tabLayout.setupTabs(tabItemList);
            contentContainer.addView(frameContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View tabContainer = contentContainer.findViewById(R.id.tab_container);
            tabContainer.setTranslationY(tabLayout.getY() + ViewUtil.dp2px(56));
            tabContainer.animate().translationY(0).setDuration(300).setStartDelay(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentContainer.findViewById(R.id.frame_container).setPadding(0, 0, 0, ViewUtil.dp2px(56));
                }
            }).start();
        }
    }

    public void commitFragment(FragmentManager fm, Fragment target) {
        // With a null tag, as on the first call, no fragment is found, so the else branch replaces
        // whatever the frame holds.
        Fragment currentFragment = fm.findFragmentByTag(mCurrentFragmentTag);
        FragmentTransaction transaction = fm.beginTransaction();

        if (currentFragment != null) {
            // Reselecting the fragment already shown commits no transaction.
            if (currentFragment != target) {
                // A page not yet added is added under its URL as tag. An added page was hidden by
                // an earlier switch and is just shown again, so its state is kept.
                if (!target.isAdded()) {
                    String tag = ((HybridPage) target).getURL();
                    // commitAllowingStateLoss lets the switch happen even after the activity's
                    // state is saved, at the cost of the transaction being lost if that state is
                    // restored.
                    transaction.hide(currentFragment).add(R.id.frame_container, target, tag).commitAllowingStateLoss();
                } else {
                    transaction.hide(currentFragment).show(target).commitAllowingStateLoss();
                }
            }
        } else {
            transaction.replace(R.id.frame_container, target, ((HybridPage) target).getURL()).commitAllowingStateLoss();
        }
        // The tag is updated on every call, reselection included, and the casts here require every
        // target to be a HybridPage.
        mCurrentFragmentTag = ((HybridPage) target).getURL();
    }
}

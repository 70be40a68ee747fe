/*
 * Replaces a hybrid page's web view with a tabbed pager: the page's own view is hidden, and a tab
 * strip and ViewPager are inflated into its main content. Each tab gets its own JMFWebView
 * attached to the same page. The adapter creates web views as the pager asks for them, but loads a
 * tab's URL only the first time that tab is shown, and it tracks load state per position.
 * Destroyed positions are reset, so they load again when they are created again.
 */
package org.belsaria.pashanhu.common.hybrid;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.hybrid.entity.PagerConfig;
import org.belsaria.pashanhu.common.utils.ViewUtil;

public class SlidePagerDelegate {

    /**
     * Requires config.gravity and config.items to be non-null. Gravity "bottom" puts the tab strip
     * at index 1, after the pager; any other value puts it at index 0, above. More than four items
     * makes the tabs scrollable, and the offscreen limit is the item count capped at 4, so 6 items
     * keep 4 pages alive on each side.
     */
    public void attach(final HybridPage hybridPage, PagerConfig config) {
        hybridPage.getWebView().setVisibility(View.GONE);
        LinearLayout contentContainer = (LinearLayout) hybridPage.getView().findViewById(R.id.main_content);
        LinearLayout pagerContainer = (LinearLayout) LayoutInflater.from(hybridPage.getContext()).inflate(R.layout.partial_h5_multi_pager, null, false);
        View tabsContainer = LayoutInflater.from(hybridPage.getContext()).inflate(R.layout.partial_pager_tablayout, null, false);
        pagerContainer.addView(tabsContainer, config.gravity.equals("bottom") ? 1 : 0);
        contentContainer.addView(pagerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewPager pager = (ViewPager) pagerContainer.findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) tabsContainer.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorHeight(config.underline ? ViewUtil.dp2px(2.0F) : ViewUtil.dp2px(0.0F));
        tabLayout.setTabMode(config.items.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        pager.setOffscreenPageLimit(Math.min(4, config.items.size()));
        PagerWebViewAdapter adapter = new PagerWebViewAdapter(hybridPage, config.items);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Every page except the first loads only here, when it is selected.
                adapter.loadIfEmpty(position);
            }
        });

        // A valid current index is selected after 100 ms, which loads it through the listener
        // above when the selection changes; out-of-range values leave the first tab shown.
        if (config.current >= 0 && config.current < config.items.size()) {
            pager.postDelayed(() -> pager.setCurrentItem(config.current), 100L);
        }
    }

    public static class PagerWebViewAdapter extends PagerAdapter {

        private HybridPage hybridPage;
        private List<PagerConfig.TabItem> tabItems;
        /**
         * Runs parallel to tabItems: slot i holds tab i's live web view, or null before it is
         * created and after it is destroyed.
         */
        private List<JMFWebView> tabPages;
        /**
         * Whether tab i's URL has been loaded into its current web view; all entries start false.
         */
        private List<Boolean> loaded;

        public PagerWebViewAdapter(HybridPage parentPage, List<PagerConfig.TabItem> tabItems) {
            this.hybridPage = parentPage;
            this.tabItems = tabItems;
            // Lists pre-filled to the item count, so set(position, ...) works for every valid
            // index.
            this.tabPages = new ArrayList<>(Arrays.asList(new JMFWebView[tabItems.size()]));
            this.loaded = new ArrayList<>(Arrays.asList(new Boolean[tabItems.size()]));
            Collections.fill(loaded, false);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            JMFWebView webView = new JMFWebView(collection.getContext());
            tabPages.set(position, webView);
            collection.addView(webView);
            webView.attach(hybridPage);
            // Position 0 is loaded on creation because the initially shown page does not trigger
            // onPageSelected.
            if (position == 0) {
                loadIfEmpty(0);
            }
            return webView;
        }

        /**
         * Requires the web view at position to exist already; otherwise tabPages holds null there.
         */
        public void loadIfEmpty(int position) {
            PagerConfig.TabItem tabItem = tabItems.get(position);
            if (!loaded.get(position)) {
                tabPages.get(position).loadUrl(tabItem.url);
                loaded.set(position, true);
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // After the view is removed, its handlers are cleared and its web core destroyed; both
            // slots are then reset, so a later instantiateItem at this position gets a new view
            // that loadIfEmpty loads again.
            collection.removeView((View) view);
            ((JMFWebView) view).getWebCore().removeAllHandlers();
            ((JMFWebView) view).getWebCore().destroy();
            tabPages.set(position, null);
            loaded.set(position, false);
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }
    }


}

/*
 * Hides a HybridPage's own WebView and shows a ViewPager instead, where each page is a JMFWebView
 * attached to the parent page. attach places the tab strip above or below the pager according to
 * config.gravity and links a scrollable TabLayout to the pager. It then switches to config.current
 * after a short delay. PagerWebViewAdapter creates web views as the pager asks for them and loads
 * a tab's URL only on first selection, or at once for position 0. It keeps per-position loaded
 * flags that reset when a page is destroyed. An optional fixed tab beside the strip navigates to
 * its own URL instead of paging.
 */
package org.belsaria.pashanhu.common.hybrid;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.ycz.zrouter.Nav;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.hybrid.entity.EnhancedPagerConfig;
import org.belsaria.pashanhu.common.hybrid.entity.PagerConfig;
import org.belsaria.pashanhu.common.utils.ViewUtil;

public class EnhancedSlidePagerDelegate {

    public void attach(HybridPage page, EnhancedPagerConfig config) {
        page.getWebView().setVisibility(View.GONE);
        LinearLayout mainContent = page.getView().findViewById(R.id.main_content);
        LinearLayout container = (LinearLayout) LayoutInflater.from(page.getContext())
                .inflate(R.layout.partial_h5_multi_pager, null, false);
        View tabsContainer = LayoutInflater.from(page.getContext()).inflate(R.layout.partial_enhanced_pager_tablayout, null, false);
        // Index 1 puts the tab strip after the pager when gravity is "bottom"; any other value
        // puts it first.
        container.addView(tabsContainer, config.gravity.equals("bottom") ? 1 : 0);
        mainContent.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ViewPager pager = container.findViewById(R.id.pager);
        final TabLayout tabLayout = tabsContainer.findViewById(R.id.tabs);
        // A 0dp indicator height hides the underline when config.underline is false.
        tabLayout.setSelectedTabIndicatorHeight(config.underline ? ViewUtil.dp2px(2) : ViewUtil.dp2px(0));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Keeps up to 4 pages on each side of the current one alive, or fewer for short lists.
        // With 10 items the limit is 4, so up to 9 web views can exist at once.
        pager.setOffscreenPageLimit(Math.min(4, config.items.size()));
        final PagerWebViewAdapter adapter = new PagerWebViewAdapter(page, config.items);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting a page loads its URL on first visit; pages built offscreen stay blank
                // until then.
                adapter.loadIfEmpty(position);
            }
        });

        // An out-of-range current index is ignored and the pager stays on its first page; a valid
        // one is applied 100ms after the rest of this setup.
        if (config.current >= 0 && config.current < config.items.size()) {
            pager.postDelayed(() -> pager.setCurrentItem(config.current), 100);
        }

        TextView fixedTextView = tabsContainer.findViewById(R.id.tv_pager_fixed_tab);
        if (config.fixedItem != null) {
            fixedTextView.setText(config.fixedItem.title);
            // The fixed tab opens its URL through Nav rather than selecting a pager page.
            fixedTextView.setOnClickListener(view -> Nav.from(view.getContext()).to(config.fixedItem.url));
        } else {
            fixedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter that creates one JMFWebView per tab on demand and tracks which positions have loaded
     * their URL.
     */
    public static class PagerWebViewAdapter extends PagerAdapter {
        private HybridPage parentPage;
        private List<PagerConfig.TabItem> tabItems;
        private List<JMFWebView> tabPages;
        /**
         * tabPages and loaded are index-aligned with tabItems; a null page slot means the pager
         * has not built that position.
         */
        private List<Boolean> loaded;

        public PagerWebViewAdapter(HybridPage parentPage, List<PagerConfig.TabItem> tabItems) {
            this.parentPage = parentPage;
            this.tabItems = tabItems;
            // Both lists are pre-sized to the item count so set(position, ...) works for any
            // position; the null web view slots start empty and loaded becomes all false.
            this.tabPages = new ArrayList<>(Arrays.asList(new JMFWebView[tabItems.size()]));
            this.loaded = new ArrayList<>(Arrays.asList(new Boolean[tabItems.size()]));
            Collections.fill(this.loaded, false);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            final JMFWebView webView = new JMFWebView(collection.getContext());
            tabPages.set(position, webView);
            collection.addView(webView);
            webView.attach(parentPage);

            // Position 0 loads on creation because the pager raises no page-selected callback for
            // the page it starts on.
            if (position == 0) {
                loadIfEmpty(0);
            }

            return webView;
        }

        public void loadIfEmpty(int position) {
            PagerConfig.TabItem tabItem = tabItems.get(position);
            // The flag stops a page from reloading each time it is reselected.
            if (!loaded.get(position)) {
                tabPages.get(position).loadUrl(tabItem.url);
                loaded.set(position, true);
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // A destroyed page loses its handlers and web core. Clearing its slot and flag makes a
            // rebuilt page load its URL again on the next selection.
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
            // instantiateItem returns the web view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }

    }
}

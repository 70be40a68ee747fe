/*
 * Builds a bottom tab bar from a TabLayout and a container for an optional centre button, filled
 * from TabItem entries that each make their own TabItemView. setupTabs adds one tab per item.
 * setPrimaryButton may then insert an empty middle tab and put the inflated button in the
 * container. Once that middle tab exists, item indexes and tab positions differ, so select and
 * toItemIndex convert between them, and the single OnTabSelectedListener always receives item
 * indexes.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class BottomTabLayout extends FrameLayout {
    private TabLayout mTabLayout;
    private List<TabItem> mTabItems;
    /**
     * Having at least one child here is the only test select and toItemIndex use to decide whether
     * the empty middle tab exists.
     */
    private FrameLayout mPrimaryContainer;
    private OnTabSelectedListener listener;

    public BottomTabLayout(Context context) {
        super(context);
        init();
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.uikit_tablayout, this, true);
        mPrimaryContainer = findViewById(R.id.tab_primary);
        mTabLayout = findViewById(R.id.tablayout);
        // The raw tab position is converted to an item index before it is reported. Unselect and
        // reselect are ignored, and taps on the current tab are reported by TabItemClickListener
        // instead.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (listener != null) {
                    listener.onTabSelected(toItemIndex(tab.getPosition()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Each item gets a tab whose custom view has a click listener bound to its item index pos.
     * Calling this again appends more tabs and replaces the stored list. It must run before
     * setPrimaryButton, which counts the tabs already added.
     */
    public void setupTabs(List<TabItem> tabItems) {
        mTabItems = tabItems;
        for (int pos = 0; pos < tabItems.size(); pos++) {
            TabItem item = tabItems.get(pos);
            TabItemView itemView = item.createTabItemView(getContext());
            TabLayout.Tab tab = mTabLayout.newTab().setCustomView(itemView);
            mTabLayout.addTab(tab);
            itemView.setOnClickListener(new TabItemClickListener(pos));
        }
    }

    public TabItem getTabItem(int position) {
        // Out-of-range positions give null, but mTabItems is only set by setupTabs, so this needs
        // setupTabs to have run first.
        return position < mTabItems.size() && position >= 0 ? mTabItems.get(position) : null;
    }

    public void select(int position) {
        // The upper bound is the item count. With four items plus the middle tab, toItemIndex(5)
        // gives 4, so only 0 to 3 pass.
        if (position < 0 || position >= toItemIndex(mTabLayout.getTabCount())) {
            return;
        }
        // if primary button exists, shift position.
        if (mPrimaryContainer != null && mPrimaryContainer.getChildCount() > 0) {
            // Item indexes at or past the middle skip the empty tab. With five tabs the middle is
            // 5 / 2 = 2, so item 2 selects tab 3 and item 3 selects tab 4.
            int primaryButtonIndex = mTabLayout.getTabCount() / 2;
            if (position >= primaryButtonIndex) {
                position++;
            }
        }
        mTabLayout.getTabAt(position).select();
    }

    /**
     * This is the inverse of the shift in select. With five tabs, positions above 2 drop by one
     * (tab 4 becomes item 3), and lower positions pass through unchanged.
     */
    private int toItemIndex(int tabPosition) {
        if (mPrimaryContainer != null && mPrimaryContainer.getChildCount() > 0
                && tabPosition > mTabLayout.getTabCount() / 2) {
            return tabPosition - 1;
        }
        return tabPosition;
    }

    private void updatePrimaryWidth() {
        int width = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = mPrimaryContainer.getLayoutParams();
        // Every tab, the middle one included, gets an equal share of the screen width; for
        // example, 1080 px over five tabs gives 216 px. The count must already include the new
        // tab, which is why this runs after addTab.
        lp.width = width / mTabLayout.getTabCount();
        mPrimaryContainer.setLayoutParams(lp);
    }

    public void setPrimaryButton(@LayoutRes int resId) {
        // An odd count has no exact middle, so the button is only added when the tab count is
        // even; otherwise the call is just logged.
        if (mTabLayout.getTabCount() % 2 != 0) {
            Log.e("JMF", "Tab count should be even nunmber");
        } else {
            // The inserted tab has no custom view and only reserves the middle slot, for example
            // index 2 among four tabs.
            mTabLayout.addTab(mTabLayout.newTab(), mTabLayout.getTabCount() / 2);
            View primaryBtn = LayoutInflater.from(getContext()).inflate(resId, null, false);
            updatePrimaryWidth();
            mPrimaryContainer.addView(primaryBtn, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Both this and getSelectedTabPosition use raw TabLayout positions, which count the middle
     * tab, so they are not item indexes.
     */
    public TabLayout.Tab getTab(int position) {
        return mTabLayout.getTabAt(position);
    }

    public int getSelectedTabPosition() {
        return mTabLayout.getSelectedTabPosition();
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onCurrentTabClicked(int position);
    }

    private class TabItemClickListener implements OnClickListener {
        private int position;

        public TabItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Both sides are compared as item indexes. A tap on the tab already selected reports
            // onCurrentTabClicked; any other tap goes through select, whose selection then reaches
            // onTabSelected.
            if (toItemIndex(mTabLayout.getSelectedTabPosition()) == position) {
                if (listener != null) {
                    listener.onCurrentTabClicked(position);
                }
            } else {
                select(position);
            }
        }
    }

    public interface onCurrentTabClickListener {
        void onTabClicked();
    }

    /**
     * Holds one tab's title, icon, fragment and red-dot count. The icon is a drawable resource, or
     * in URL mode a normal and a selected URL. Only the URL constructor sets URL mode, and no
     * setter changes iconMode.
     */
    public static class TabItem {
        private static final int MODE_URL_ICON = 1;
        private static final int MODE_DRAWABLE_ICON = 0;
        private String title;
        private int icon;
        private Fragment fragment;
        private String normalIconUrl;
        private String selectedIconUrl;
        private int reddot;
        private int iconMode = MODE_DRAWABLE_ICON;
        private TabItemView tabItemView;

        public TabItem(String title, @DrawableRes int icon, Fragment fragment) {
            this.title = title;
            this.icon = icon;
            this.fragment = fragment;
        }

        public TabItem(String title, @DrawableRes int icon, Fragment fragment, int reddot) {
            this.title = title;
            this.icon = icon;
            this.fragment = fragment;
            this.reddot = reddot;
        }

        public TabItem(String title, String iconUrl, String selectedIconUrl, Fragment fragment) {
            this.title = title;
            this.normalIconUrl = iconUrl;
            this.selectedIconUrl = selectedIconUrl;
            this.fragment = fragment;
            this.iconMode = MODE_URL_ICON;
        }

        /**
         * Needs the view made by createTabItemView, so it works only after setupTabs. It toggles
         * the reddot view and leaves the reddot count field alone.
         */
        public void showReddotIndicator(boolean show) {
            tabItemView.findViewById(R.id.reddot).setVisibility(show ? VISIBLE : GONE);
        }

        public int getIconMode() {
            return iconMode;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getReddot() {
            return reddot;
        }

        public void setReddot(int reddot) {
            this.reddot = reddot;
        }

        public TabItemView getTabItemView() {
            return tabItemView;
        }

        protected TabItemView createTabItemView(Context context) {
            // The created view is kept, replacing any earlier one, so showReddotIndicator and
            // getTabItemView reach the latest view.
            tabItemView = new TabItemView(context);
            tabItemView.setContent(this);
            return tabItemView;
        }
    }

    private static class TabItemView extends LinearLayout {
        private TextView mTextView;
        private ImageView mImageView;
        private TabItem tabData;

        public TabItemView(Context context) {
            super(context);
            initView();
        }

        public TabItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView();
        }

        private void initView() {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.uikit_tab_item, this, true);
            mTextView = findViewById(R.id.text);
            mImageView = findViewById(R.id.icon);
        }

        /**
         * The item's fields are read once here. In URL mode Glide loads the icon matching the
         * view's current selection state; otherwise the drawable resource is set.
         */
        public void setContent(TabItem item) {
            tabData = item;
            mTextView.setText(item.title);
            if (item.iconMode == TabItem.MODE_URL_ICON) {
                Glide.with(getContext()).load(isSelected() ? item.selectedIconUrl : item.normalIconUrl).into(mImageView);
            } else {
                mImageView.setImageResource(item.icon);
            }
        }

        @Override
        public void dispatchSetSelected(boolean selected) {
            super.dispatchSetSelected(selected);
            if (tabData.iconMode == TabItem.MODE_URL_ICON) {
                Glide.with(getContext()).load(selected ? tabData.selectedIconUrl : tabData.normalIconUrl).into(mImageView);
            }
        }
    }


}

/*
 * Builds its view in code: a vertical LinearLayout holding a TabLayout above a LockableViewPager.
 * The pager's adapter serves the fragments from loadTabs(), with the map's keys as tab titles, so
 * the map's iteration order is the tab order; a HashMap gives no defined order, a LinkedHashMap
 * keeps insertion order. The pager's view id is generated once and saved with the instance state,
 * so after recreation FragmentPagerAdapter finds its child fragments again, since their tags
 * contain the container's id.
 */
package org.belsaria.pashanhu.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A page of tabs over a pager: {@link #loadTabs()} gives the tab titles and their fragments, in
 * order.
 */
public abstract class HeadTabFragment extends BaseFragment {

    private static final String KEY_PAGER_ID = "head_tab_pager_id";

    protected LockableViewPager mViewPager;
    /**
     * NO_ID until the first onCreateView; kept in the field so that a view rebuilt while this
     * fragment instance survives reuses the same id.
     */
    private int mPagerId = View.NO_ID;

    protected abstract Map<String, Fragment> loadTabs();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(context);
        root.addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewPager = new LockableViewPager(context);
        // The saved id is read back only when the field is still empty, which is the case for a
        // fragment recreated after a configuration change.
        if (mPagerId == View.NO_ID && savedInstanceState != null) {
            mPagerId = savedInstanceState.getInt(KEY_PAGER_ID, View.NO_ID);
        }
        if (mPagerId == View.NO_ID) {
            // generateViewId returns an id unused by aapt ids and earlier generated ones, so two
            // such pages in one hierarchy do not clash.
            mPagerId = View.generateViewId();
        }
        mViewPager.setId(mPagerId);
        root.addView(mViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Called on every onCreateView, so it may return new fragment instances each time;
        // FragmentPagerAdapter calls getItem only when no child fragment with that page's tag
        // exists, otherwise it reuses the existing one.
        Map<String, Fragment> tabs = loadTabs();
        // keySet and values of the same map iterate in matching order, so titles.get(i) labels
        // fragments.get(i).
        final List<String> titles = new ArrayList<>(tabs.keySet());
        final List<Fragment> fragments = new ArrayList<>(tabs.values());
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Creates one tab per page from getPageTitle and keeps the selected tab and the current
        // page in step.
        tabLayout.setupWithViewPager(mViewPager);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGER_ID, mPagerId);
    }

    /** A pager whose swiping between pages can be switched off. */
    public static class LockableViewPager extends ViewPager {
        private boolean scrollable = true;

        public LockableViewPager(Context context) {
            super(context);
        }

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While locked, both methods return false, so swipes never change the page; children
            // still get their touches and setCurrentItem still works.
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }
}

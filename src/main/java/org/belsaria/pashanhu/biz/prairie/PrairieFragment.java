/*
 * Sets up a tabbed screen of four child pages, two web pages opened on fixed site paths and two
 * native list fragments. It hands an ordered title-to-fragment map to the HeadTabFragment
 * superclass, then turns off scrolling on the shared view pager once the superclass has built the
 * view.
 */
package org.belsaria.pashanhu.biz.prairie;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import org.belsaria.pashanhu.biz.prairie.homepage.HomePageFragment;
import org.belsaria.pashanhu.biz.prairie.project.ProjectFeedsFragment;
import org.belsaria.pashanhu.biz.prairie.teach.TeachListFragment;
import org.belsaria.pashanhu.biz.prairie.topic.TopicListFragment;
import org.belsaria.pashanhu.common.fragment.HeadTabFragment;

public class PrairieFragment extends HeadTabFragment {

    public static PrairieFragment newInstance(String url, boolean canGoBack) {
        PrairieFragment fragment = new PrairieFragment();
        fragment.setArguments(url, canGoBack);
        return fragment;
    }

    @Override
    protected Map<String, Fragment> loadTabs() {
        // LinkedHashMap keeps insertion order, so the entries come back in exactly the order they
        // are put here.
        LinkedHashMap<String, Fragment> tabs = new LinkedHashMap<>();
        tabs.put("首页", HomePageFragment.newInstance("/static/m/portal/index.html", true));
        tabs.put("动态", new TopicListFragment());
        tabs.put("教学", TeachListFragment.newInstance("/static/m/teaching.html", true));
        tabs.put("项目", new ProjectFeedsFragment());
        return tabs;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView, which returns the root view, so mViewPager is only
        // touched once that call has finished.
        mViewPager.setScrollable(false);
        return rootView;
    }


}

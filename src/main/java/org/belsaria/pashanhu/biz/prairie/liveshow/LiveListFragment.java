/*
 * Paged list of topics shown under a toolbar, built on TimelineFragment. latest() loads the first
 * page, more() loads the page after the last loaded topic, and TopicAdapter renders the shared
 * list from getData(). The first load starts from onActivityCreated. There is no header view, and
 * a footer layout is added.
 */
package org.belsaria.pashanhu.biz.prairie.liveshow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.biz.prairie.topic.TopicAdapter;
import org.belsaria.pashanhu.common.fragment.timeline.TimelineFragment;
import org.belsaria.pashanhu.data.Topic;

import io.reactivex.Observable;

public class LiveListFragment extends TimelineFragment<Topic> {

    public static LiveListFragment newInstance(String baseUrl, boolean canGoBack) {
        LiveListFragment fragment = new LiveListFragment();
        fragment.setArguments(baseUrl, canGoBack);
        return fragment;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Relies on the layout from getInflateLayout containing R.id.toolbar, since findViewById
        // would otherwise return null and setTitle would throw.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("羊窝");

        return rootView;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.fragment_timeline_list_with_toolbar;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public View createFooterView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(
                R.layout.layout_topiclist_footer, parent, false);
    }

    @Override
    public RecyclerView.Adapter buildListAdapter() {
        return new TopicAdapter(getContext(), getData());
    }

    @Override
    public Observable<List<Topic>> latest() {
        // Passing 0 with the fixed "YW" value requests the first page.
        return JMFApi.topics(0, "YW");
    }

    @Override
    public Observable<List<Topic>> more(Topic last) {
        // The last topic's id is the paging cursor: if the last shown topic has id 42, the next
        // request is topics(42, "YW").
        return JMFApi.topics(last.id, "YW");
    }

}

/*
 * Paged topic timeline backed by TopicAdapter, with a welcome header that is shown only when a
 * username is stored and a fixed footer. latest() fetches from cursor 0, and more() continues from
 * the id of the last loaded topic. Each refresh rebuilds the header and saves the refreshed list
 * under the "topics" key in Hawk.
 */
package org.belsaria.pashanhu.biz.prairie.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.fragment.timeline.TimelineFragment;
import org.belsaria.pashanhu.data.Topic;

import io.reactivex.Observable;

/**
 * 话题列表
 */
public class TopicListFragment extends TimelineFragment<Topic> {

    public static TopicListFragment newInstance(String url, boolean isStandAlone) {
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(url, isStandAlone);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onRefresh();
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.layout_topiclist_header, container, false);
        TextView welcomTextView = (TextView) view.findViewById(R.id.welcome);
        // A header exists only when a username is stored, and returning null means there is no
        // header row. A stored name "u1" is put into the welcome string.
        if (Hawk.contains("username")) {
            welcomTextView.setText(
                    getString(R.string.prompt_welcome_content, Hawk.get("username")));
        } else {
            view = null;
        }

        return view;
    }

    @Override
    public View createFooterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_topiclist_footer, container, false);
    }

    @Override
    public RecyclerView.Adapter buildListAdapter() {
        return new TopicAdapter(getContext(), getData());
    }

    @Override
    public Observable<List<Topic>> latest() {
        return JMFApi.topics(0, "");
    }

    @Override
    public Observable<List<Topic>> more(Topic last) {
        // Paging uses the id of the last item in the data list rather than the item passed in, so
        // the list must hold at least one topic here.
        List<Topic> topics = getData();
        return JMFApi.topics(topics.get(topics.size() - 1).id, "");
    }

    @Override
    public void onRefreshed(List<Topic> result) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header is rebuilt on each refresh so it reflects the username stored at that moment.
        mWrappedAdapter.setHeaderView(createHeaderView(inflater, mContainer));

        // Only the refreshed result is stored; pages added later by more() are not written.
        Hawk.put("topics", result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

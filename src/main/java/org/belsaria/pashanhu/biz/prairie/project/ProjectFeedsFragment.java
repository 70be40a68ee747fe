/*
 * Paged timeline that merges projects, activities and topics from one feed endpoint into a single
 * list of Feed items shown through ProjectAdapter. Paging uses three cursors, one per kind.
 * latest() sends zero for all three, and each response overwrites the cursors so the next more()
 * call resumes every kind from the positions that response returned. Both methods flatten a
 * response in the same order, projects then activities then topics, and skip any kind the response
 * leaves null.
 */
package org.belsaria.pashanhu.biz.prairie.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.fragment.timeline.TimelineFragment;
import org.belsaria.pashanhu.data.Feed;
import org.belsaria.pashanhu.data.ProjectFeed;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ProjectFeedsFragment extends TimelineFragment<Feed> {

    /**
     * Cursors from the most recent response, read by more(). They stay 0 until the first response
     * arrives, so a more() call before then sends the same arguments as latest().
     */
    public long lastProjectOffset;
    public long lastActivityOffset;
    public long lastTopicOffset;

    public static ProjectFeedsFragment newInstance(String url, boolean isStandAlone) {
        ProjectFeedsFragment fragment = new ProjectFeedsFragment();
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
        return null;
    }

    @Override
    public View createFooterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_topiclist_footer, container, false);
    }

    @Override
    public RecyclerView.Adapter buildListAdapter() {
        return new ProjectAdapter(getContext(), getData());
    }

    @Override
    public Observable<List<Feed>> latest() {
        // All three cursors start at 0 here, and the cursors in the response replace any left over
        // from earlier paging.
        return JMFApi
                .getFeeds(0, 0, 0)
                .map(new Function<ProjectFeed, List<Feed>>() {
                    @Override
                    public List<Feed> apply(ProjectFeed projectFeed) {

                        // These are saved before the list is built so that more() uses this
                        // response's positions. For example, a response with lastProjectOffset 20
                        // makes the next more() send 20 as its first argument.
                        lastProjectOffset = projectFeed.lastProjectOffset;
                        lastActivityOffset = projectFeed.lastActivityOffset;
                        lastTopicOffset = projectFeed.lastTopicOffset;

                        // Kinds are appended as whole blocks and are not interleaved. A response
                        // with 2 projects, 1 activity and 3 topics yields [P, P, A, T, T, T].
                        List<Feed> result = new ArrayList<>();
                        if (projectFeed.projects != null) {
                            result.addAll(projectFeed.projects);
                        }

                        if (projectFeed.activities != null) {
                            result.addAll(projectFeed.activities);
                        }

                        if (projectFeed.topics != null) {
                            result.addAll(projectFeed.topics);
                        }

                        return result;
                    }
                });
    }

    @Override
    public Observable<List<Feed>> more(Feed last) {
        // The last item is ignored, and paging relies only on the three saved cursors.
        return JMFApi
                .getFeeds(lastProjectOffset, lastActivityOffset, lastTopicOffset)
                .map(new Function<ProjectFeed, List<Feed>>() {
                    @Override
                    public List<Feed> apply(ProjectFeed projectFeed) {

                        // The cursors are overwritten on each page, so they match the latest
                        // response even when its lists are null.
                        lastProjectOffset = projectFeed.lastProjectOffset;
                        lastActivityOffset = projectFeed.lastActivityOffset;
                        lastTopicOffset = projectFeed.lastTopicOffset;

                        List<Feed> result = new ArrayList<>();
                        if (projectFeed.projects != null) {
                            result.addAll(projectFeed.projects);
                        }

                        if (projectFeed.activities != null) {
                            result.addAll(projectFeed.activities);
                        }

                        if (projectFeed.topics != null) {
                            result.addAll(projectFeed.topics);
                        }

                        return result;
                    }
                });
    }
}

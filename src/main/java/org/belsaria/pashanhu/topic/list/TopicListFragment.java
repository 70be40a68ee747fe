package org.belsaria.pashanhu.topic.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.ycz.zrouter.Nav;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;
import org.belsaria.pashanhu.topic.list.adapter.TopicListAdapter;

/**
 * The topic timeline tab. It shows the cached list first and then the fresh one, refreshes on
 * pull, and loads the topics after the last one shown when the list is scrolled to its end. Its
 * publish bar opens the publish page.
 */
public class TopicListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mListView;
    private TopicListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private boolean mLoadingMore = false;
    /**
     * Set when a page comes back empty, so no further page is asked for until the next refresh.
     */
    private boolean mEnd = true;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_list, container, false);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        mListView = (RecyclerView) root.findViewById(R.id.list);

        mAdapter = new TopicListAdapter();
        mLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mLayoutManager);
        mListView.setAdapter(mAdapter);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The footer is the last item, so seeing it means the list end is reached.
                if (mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(this);
        // Publishing needs login: the link asks for it as the app's gated links do.
        root.findViewById(R.id.publish_bar).setOnClickListener(v -> Nav.from(getContext()).to("/app/publish.html#needLogin"));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout.setRefreshing(true);
        load(true);
    }

    @Override
    public void onRefresh() {
        load(false);
    }

    private void load(boolean useLocalCache) {
        mDisposables.add(TopicRepository.getInstance()
                .getTopicList(useLocalCache)
                .subscribeOn(Schedulers.io())
                // A failing request must not drop the cached list emitted before it.
                .observeOn(AndroidSchedulers.mainThread(), true)
                .doFinally(() -> mRefreshLayout.setRefreshing(false))
                .subscribe(topics -> {
                    mAdapter.replaceData(topics);
                    mEnd = false;
                }, new ExceptionAction(getContext())));
    }

    private void loadMore() {
        List<Topic> topics = mAdapter.getTopics();
        if (mLoadingMore || mEnd || topics.isEmpty()) {
            return;
        }
        mLoadingMore = true;
        mDisposables.add(TopicRepository.getInstance()
                .getTopicList(topics.get(topics.size() - 1).id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mLoadingMore = false)
                .subscribe(more -> {
                    if (more.isEmpty()) {
                        mEnd = true;
                    } else {
                        mAdapter.appendData(more);
                    }
                }, new ExceptionAction(getContext())));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDisposables.clear();
    }
}

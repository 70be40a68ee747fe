package org.belsaria.pashanhu.common.ui.paginate;

import android.support.v7.widget.RecyclerView;

import org.belsaria.pashanhu.common.ui.paginating.LoadMoreDelegate;

/**
 * Asks its subject for more items when a downward scroll comes near the end of a MultiType list
 * and nothing is loading yet (the rule of {@link LoadMoreDelegate}).
 */
public class MultiTypeLoadMoreDelegate {

    private final LoadMoreSubject loadMoreSubject;

    public MultiTypeLoadMoreDelegate(LoadMoreSubject loadMoreSubject) {
        this.loadMoreSubject = loadMoreSubject;
    }

    public void attach(RecyclerView recyclerView) {
        new LoadMoreDelegate(new LoadMoreDelegate.LoadMoreSubject() {
            @Override
            public boolean isLoading() {
                return loadMoreSubject.isLoadingMore();
            }

            @Override
            public void onLoadMore() {
                loadMoreSubject.onLoadMore();
            }
        }).attach(recyclerView);
    }

    public interface LoadMoreSubject {
        boolean isLoadingMore();

        void onLoadMore();
    }
}

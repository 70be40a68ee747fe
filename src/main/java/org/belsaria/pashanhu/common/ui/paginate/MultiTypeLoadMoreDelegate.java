package org.belsaria.pashanhu.common.ui.paginate;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks its subject for more items when a downward scroll comes near the end of a MultiType list
 * and nothing is loading yet.
 */
public class MultiTypeLoadMoreDelegate {

    private static final int VISIBLE_THRESHOLD = 1;

    private final LoadMoreSubject loadMoreSubject;

    public MultiTypeLoadMoreDelegate(LoadMoreSubject loadMoreSubject) {
        this.loadMoreSubject = loadMoreSubject;
    }

    public void attach(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                int lastVisible =
                        ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (!loadMoreSubject.isLoadingMore()
                        && lastVisible >= itemCount - 1 - VISIBLE_THRESHOLD) {
                    loadMoreSubject.onLoadMore();
                }
            }
        });
    }

    public interface LoadMoreSubject {
        boolean isLoadingMore();

        void onLoadMore();
    }
}

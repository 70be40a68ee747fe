/*
 * The delegate only wires up a listener. On each scroll event the listener reads the layout
 * manager's positions, and the subject owns the loading flag. The subject must report loading
 * before the next scroll event, or each further scroll near the end requests again.
 */
package org.belsaria.pashanhu.common.ui.paginating;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks its subject for the next page when a downward scroll comes near the end of the list and
 * nothing is loading yet.
 */
public class LoadMoreDelegate {

    /**
     * Triggers once the last visible position is within this many rows of the final one. With 20
     * items, that is position 18 or later.
     */
    private static final int VISIBLE_THRESHOLD = 1;

    private final LoadMoreSubject loadMoreSubject;

    public LoadMoreDelegate(LoadMoreSubject loadMoreSubject) {
        this.loadMoreSubject = loadMoreSubject;
    }

    public void attach(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new EndlessScrollListener(loadMoreSubject));
    }

    private static class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private final LoadMoreSubject loadMoreSubject;

        EndlessScrollListener(LoadMoreSubject loadMoreSubject) {
            this.loadMoreSubject = loadMoreSubject;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward scrolls and callbacks with no vertical motion (dy 0) never start a load.
            if (dy <= 0) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so grids pass this check. Other
            // managers are ignored.
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            int itemCount = layoutManager.getItemCount();
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // Example: itemCount 20, so the bound is 20 - 1 - 1 = 18. lastVisible 17 waits, and 18
            // or 19 loads.
            if (!loadMoreSubject.isLoading() && lastVisible >= itemCount - 1 - VISIBLE_THRESHOLD) {
                loadMoreSubject.onLoadMore();
            }
        }
    }

    public interface LoadMoreSubject {
        boolean isLoading();

        void onLoadMore();
    }
}

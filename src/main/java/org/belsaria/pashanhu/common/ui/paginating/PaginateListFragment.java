/*
 * A base page that shows a paged, pull-to-refresh list and is itself the PaginateView that a
 * presenter drives. onCreateView finds the list, loading spinner, refresh layout and error view,
 * and builds an HFItemsAdapter whose item types subclasses register. It leaves the list in the end
 * state, so the footer is hidden and no paging happens before data arrives. A pull to refresh
 * calls latest(), and a next-page request from the list calls more(). Subclasses implement both
 * and report results through the show, append, loading and error methods.
 */
package org.belsaria.pashanhu.common.ui.paginating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.uikit.ErrorView;

public abstract class PaginateListFragment extends NativePage implements
        SwipeRefreshLayout.OnRefreshListener, HFRecyclerView.AdvancedLoadDelegate, PaginateView {

    private ProgressBar mLoadingIndicator;
    private SwipeRefreshLayout mRefreshLayout;
    private HFRecyclerView mListView;
    private ErrorView mErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views below are looked up in this root, so the content layout must contain list,
        // loading, pull_to_refresh and empty_result.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mListView = (HFRecyclerView) root.findViewById(R.id.list);
        mLoadingIndicator = (ProgressBar) root.findViewById(R.id.loading);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        mErrorView = (ErrorView) root.findViewById(R.id.empty_result);

        HFItemsAdapter adapter = new HFItemsAdapter();
        // The subclass registers binders for its own data types before the adapter is handed to
        // the list.
        registerAdapterItems(adapter);

        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setAdapter(adapter);
        mListView.setAdvancedLoadDelegate(this);
        // Starts at the end state: the footer is hidden and onLoadMore is ignored until showItems
        // clears the flag.
        mListView.setEnd(true);

        mRefreshLayout.setOnRefreshListener(this);
        return root;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_paginate_list;
    }

    public HFRecyclerView getListView() {
        return mListView;
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mListView.addOnScrollListener(listener);
    }

    @Override
    public void onRefresh() {
        latest();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setRefreshable(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void setLoadingMore(boolean enable) {
        mListView.setLoadingMore(enable);
    }

    @Override
    public void onNextPage() {
        more();
    }

    @Override
    public void showItems(@NonNull List items) {
        // Replaces all the data, then clears the end flag so the footer shows and paging is
        // allowed again.
        mListView.getAdapter().setDataItems(items);
        mListView.setEnd(false);
    }

    @Override
    public void appendItems(@NonNull List moreItems) {
        // Items already in the list are dropped and also removed from moreItems itself, so the
        // list passed in must be mutable.
        mListView.getAdapter().appendDataItems(moreItems);
    }

    @Override
    public void showEmpty() {
        // Null leaves only the header and footer, and the end flag then hides the footer.
        mListView.getAdapter().setDataItems(null);
        setEnd(true);
    }

    @Override
    public void showNoMore() {
        setEnd(true);
    }

    @Override
    public void showErrorView(Drawable drawable, String message, String actionText, String targetUrl) {
        mErrorView.setVisibility(View.VISIBLE);
        // The message and action are updated only when non-empty; otherwise the error view keeps
        // whatever it showed before.
        if (!TextUtils.isEmpty(message)) {
            mErrorView.setMessage(message);
        }
        if (!TextUtils.isEmpty(actionText)) {
            mErrorView.setAction(actionText, targetUrl, true);
        }
    }

    /**
     * Takes a click listener in place of a target URL; show is called only when actionText is
     * non-empty.
     */
    public void showErrorView(@DrawableRes int drawableRes, String message, String actionText,
                              View.OnClickListener actionClickListener) {
        mErrorView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            mErrorView.setMessage(message);
        }
        if (!TextUtils.isEmpty(actionText)) {
            mErrorView.show(drawableRes, message, actionText, actionClickListener);
        }
    }

    @Override
    public void hideErrorView() {
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void setEnd(boolean end) {
        mListView.setEnd(end);
    }

    @Override
    public void showLoadingView() {
        mLoadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView(boolean animate) {
        // Acts only when the spinner is visible and fully opaque. While a fade is running its
        // alpha is below 1, so a second call does nothing.
        if (mLoadingIndicator != null
                && mLoadingIndicator.getVisibility() == View.VISIBLE
                && mLoadingIndicator.getAlpha() == 1f) {
            if (animate) {
                // Fades out over 200 ms, then sets GONE and restores alpha to 1, so the next
                // showLoadingView appears fully opaque.
                mLoadingIndicator.animate().alpha(0f).setDuration(200).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mLoadingIndicator.setVisibility(View.GONE);
                                mLoadingIndicator.setAlpha(1f);
                            }
                        });
            } else {
                mLoadingIndicator.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * A RecyclerView for paged lists backed by HFItemsAdapter. It creates a LoadMoreDelegate the first
 * time it is attached to a window and answers that delegate's isLoading and onLoadMore calls.
 * onLoadMore asks the AdvancedLoadDelegate for a page only if the list is not at its end and no
 * load is running. The loading flag is set before that request and stays set until the caller
 * clears it with setLoadingMore(false). The end flag also hides the footer row, which setAdapter
 * fills with the paging footer layout.
 */
package org.belsaria.pashanhu.common.ui.paginating;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import org.belsaria.pashanhu.common.R;

public class HFRecyclerView extends RecyclerView implements LoadMoreDelegate.LoadMoreSubject {

    public interface AdvancedLoadDelegate {
        void onNextPage();
    }

    private HFItemsAdapter mAdapter;
    private AdvancedLoadDelegate mAdvancedLoadDelegate;

    private LoadMoreDelegate mLoadMoreDelegate;
    private boolean end;

    /**
     * Created in onAttachedToWindow, so it is null until the view is first attached.
     */
    private AtomicBoolean mLoading;

    public HFRecyclerView(Context context) {
        this(context, null);
    }

    public HFRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null check keeps a reattach from building a second delegate, so the loading flag
        // keeps its value across a detach.
        if (mLoadMoreDelegate == null) {
            mLoadMoreDelegate = new LoadMoreDelegate(this);
            mLoading = new AtomicBoolean(false);
            mLoadMoreDelegate.attach(this);
        }
    }

    /**
     * Resets the header to an empty row and installs the paging footer, inflated without a parent
     * so FooterViewBinder can add it. setHeaderView and setFooterView do nothing until this has
     * run.
     */
    public void setAdapter(HFItemsAdapter adapter) {
        mAdapter = adapter;

        adapter.setHeaderView(null);
        adapter.setFooterView(LayoutInflater.from(getContext()).inflate(R.layout.layout_paginate_list_footer, null, false));
        super.setAdapter(adapter);
    }

    @Override
    public HFItemsAdapter getAdapter() {
        return mAdapter;
    }

    public void setHeaderView(View headerView) {
        if (mAdapter != null) {
            mAdapter.setHeaderView(headerView);
        }
    }

    public void setFooterView(View footerView) {
        if (mAdapter != null) {
            mAdapter.setFooterView(footerView);
        }
    }

    public void setEnd(boolean end) {
        this.end = end;
        // Hiding the footer collapses its row to zero height, and notifyFooterChange rebinds it so
        // the new height is applied.
        if (mAdapter.getFooter() != null) {
            mAdapter.getFooter().setVisible(!end);
            mAdapter.notifyFooterChange();
        }
    }

    public boolean isEnd() {
        return end;
    }

    public void setAdvancedLoadDelegate(AdvancedLoadDelegate delegate) {
        mAdvancedLoadDelegate = delegate;
    }

    @Override
    public boolean isLoading() {
        return mLoading.get();
    }

    @Override
    public void onLoadMore() {
        if (!isEnd() && !mLoading.get() && mAdvancedLoadDelegate != null) {
            // The flag is set before the request, so any further onLoadMore arriving before the
            // caller clears it is ignored.
            mLoading.getAndSet(true);
            mAdvancedLoadDelegate.onNextPage();
        }
    }

    public void setLoadingMore(boolean enable) {
        // Does nothing before the first attach, when the flag does not exist yet.
        if (mLoading != null) {
            mLoading.getAndSet(enable);
        }
    }
}

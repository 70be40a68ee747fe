/*
 * Each position here maps to an inner position by subtracting the header count, which is 1 when a
 * header view is set and 0 otherwise. The footer row comes after all inner items. Header and
 * footer rows get FixedViewHolders, which are never bound. All other rows are created and bound by
 * the inner adapter. The observer registered in the constructor keeps this adapter's notifications
 * in step with the inner adapter's changes.
 */
package org.belsaria.pashanhu.common.widget.LazyRecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter with an optional header row before its items and an optional footer row after
 * them. Changes the wrapped adapter reports are passed on, shifted past the header.
 */
public class LazySmartRecyclerAdapter extends LazyRecyclerViewAdapter {

    /**
     * getItemViewType returns these sentinels for the header and footer positions, and
     * onCreateViewHolder checks them before passing any other type on to the inner adapter.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private RecyclerView.Adapter mInnerAdapter;
    private View mHeaderView;
    private View mFooterView;

    public LazySmartRecyclerAdapter(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Example: with a header set, inner items 2 to 4 changing are reported here as
                // positions 3 to 5.
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full refresh instead of shifted positions.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A null view removes the header.
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        notifyDataSetChanged();
    }

    /**
     * A null view removes the footer.
     */
    public void setFooterView(View view) {
        mFooterView = view;
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null;
            // The footer was the last row, at header count plus inner count; a header and 5 items
            // put it at 6. mFooterView is cleared first, so getItemCount already excludes it when
            // the removal is reported.
            notifyItemRemoved(getHeaderCount() + mInnerAdapter.getItemCount());
        }
    }

    private int getHeaderCount() {
        return mHeaderView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + mInnerAdapter.getItemCount() + (mFooterView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        int innerPosition = position - getHeaderCount();
        // With a header and 3 inner items, position 4 gives inner position 3, which is past the
        // last inner index, so it is the footer.
        if (innerPosition >= mInnerAdapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return mInnerAdapter.getItemViewType(innerPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new FixedViewHolder(mHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(mFooterView);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        // The inner adapter binds with its own position, and the super call then gets the outer
        // position.
        mInnerAdapter.onBindViewHolder(holder, position - getHeaderCount());
        super.onBindViewHolder(holder, position);
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}

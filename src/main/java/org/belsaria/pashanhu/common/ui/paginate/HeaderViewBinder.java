/*
 * Binds an empty Header item to a header row whose layout the caller supplies through
 * setLayoutRes. The layout is inflated once per view holder in onCreateViewHolder, and nothing is
 * bound afterwards, so the header's content comes entirely from that layout.
 */
package org.belsaria.pashanhu.common.ui.paginate;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

/**
 * if inflate header view from someone input the Layout Res * need inflate in onCreateViewHolder
 */

public class HeaderViewBinder extends ItemViewBinder<Header, HeaderViewBinder.HeaderViewHolder> {
    /**
     * Defaults to 0, so setLayoutRes must be called before the first header view holder is
     * created.
     */
    @LayoutRes
    private int mLayoutRes;

    public void setLayoutRes(@LayoutRes int layoutRes) {
        mLayoutRes = layoutRes;
    }

    @NonNull
    @Override
    protected HeaderViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Reads mLayoutRes when each holder is created; holders made before a later setLayoutRes
        // keep the earlier layout.
        View root = inflater.inflate(mLayoutRes, parent, false);
        return new HeaderViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull HeaderViewHolder holder,
            @NonNull Header item) {
        //no data need to bind
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Supplies the list row for a Header marker item: onCreateViewHolder inflates a fixed placeholder
 * layout without attaching it to the parent, and onBindViewHolder does nothing because Header
 * carries no data.
 */
package org.belsaria.pashanhu.topic.list.item.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.topic.R;

public class HeaderViewBinder extends ItemViewBinder<HeaderViewBinder.Header, HeaderViewBinder.HeaderViewHolder> {

    /**
     * Empty marker type; the adapter chooses this binder by the item's class alone, so the
     * instance needs no fields.
     */
    public static class Header {

    }

    @Override
    @NonNull
    protected HeaderViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_feeds_publish_bar_placeholder, parent, false);
        return new HeaderViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull HeaderViewHolder holder, @NonNull Header item) {

    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}

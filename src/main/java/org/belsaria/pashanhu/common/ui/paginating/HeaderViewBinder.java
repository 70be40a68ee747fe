/*
 * Renders the list's single Header item as a FrameLayout, inflated from the shared header/footer
 * layout, that holds the optional header view. The view is first removed from any previous parent,
 * since a view can have only one parent; this lets a newly created holder take over a view that an
 * earlier one used. Binding does nothing because, unlike the footer, the header row has no
 * visibility state.
 */
package org.belsaria.pashanhu.common.ui.paginating;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.common.R;

public class HeaderViewBinder extends ItemViewBinder<Header, HeaderViewBinder.Holder> {

    private View headerView;

    public HeaderViewBinder(@Nullable View headerView) {
        this.headerView = headerView;
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The cast requires the layout's root to be a FrameLayout, while FooterViewBinder only
        // needs a ViewGroup.
        FrameLayout container = (FrameLayout) inflater
                .inflate(R.layout.layout_header_footer, parent, false);
        if (headerView != null) {
            if (headerView.getParent() != null) {
                ((ViewGroup)headerView.getParent()).removeView(headerView);
            }
            container.addView(headerView);
        }

        return new Holder(container);
    }

    public View getView() {
        return headerView;
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull Header item) {

    }


    static class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }


}

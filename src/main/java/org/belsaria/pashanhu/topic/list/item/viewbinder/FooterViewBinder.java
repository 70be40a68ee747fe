/*
 * Draws the list's trailing marker item. Footer is an empty class whose single instance
 * TopicListAdapter keeps last, and the binder only inflates a fixed layout.
 */
package org.belsaria.pashanhu.topic.list.item.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.topic.R;

public class FooterViewBinder extends ItemViewBinder<FooterViewBinder.Footer, FooterViewBinder.FooterViewHolder> {
    @NonNull
    @Override
    protected FooterViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_topiclist_footer, parent, false);
        return new FooterViewHolder(root);
    }

    /**
     * Nothing varies per item, so binding does nothing.
     */
    @Override
    protected void onBindViewHolder(@NonNull FooterViewHolder holder, @NonNull Footer item) {

    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Carries no data; only its class selects this binder.
     */
    public static class Footer {
    }
}

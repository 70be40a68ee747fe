package org.belsaria.pashanhu.topic.list.item.viewbinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * List row bound to one item. A tap anywhere on the row calls onItemClick.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> onItemClick());
    }

    public abstract void bindData(T data);

    public void onItemClick() {
    }
}

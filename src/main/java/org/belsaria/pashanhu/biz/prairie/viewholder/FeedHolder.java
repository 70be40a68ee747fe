/*
 * Abstract base for feed rows; each subclass fills its views from the Feed passed to setFeed.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.view.View;

import org.belsaria.pashanhu.common.widget.LazyRecyclerView.LazyViewHolder;
import org.belsaria.pashanhu.data.Feed;

public abstract class FeedHolder extends LazyViewHolder {

    public abstract void setFeed(Feed feed);

    public FeedHolder(View itemView) {
        super(itemView);
    }
}

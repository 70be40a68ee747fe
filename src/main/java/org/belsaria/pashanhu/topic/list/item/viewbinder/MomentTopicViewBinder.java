/*
 * Renders a Topic as a moment row: onCreateViewHolder inflates the moment layout into a
 * MomentHolder, and onBindViewHolder passes the Topic to bindData inherited from
 * BaseTopicViewHolder, which does all of the filling because MomentHolder adds no views or
 * overrides.
 */
package org.belsaria.pashanhu.topic.list.item.viewbinder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Topic;

public class MomentTopicViewBinder extends ItemViewBinder<Topic, MomentTopicViewBinder.MomentHolder> {

    @Override
    @NonNull
    protected MomentHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_feed_moment, parent, false);
        return new MomentHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull MomentHolder holder, @NonNull Topic item) {
        holder.bindData(item);
    }

    static class MomentHolder extends BaseTopicViewHolder {

        public MomentHolder(View itemView) {
            super(itemView);
        }
    }
}

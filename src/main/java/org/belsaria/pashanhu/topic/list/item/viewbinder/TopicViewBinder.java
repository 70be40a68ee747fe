/*
 * Renders a Topic as a titled feed row. onBindViewHolder hands the item to bindData of
 * BaseTopicViewHolder, and TopicHolder overrides the showTopic hook so the base display runs first
 * and the title and stick marker are set after it.
 */
package org.belsaria.pashanhu.topic.list.item.viewbinder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Topic;

public class TopicViewBinder extends ItemViewBinder<Topic, TopicViewBinder.TopicHolder> {

    @Override
    @NonNull
    protected TopicHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_feed_topic, parent, false);
        return new TopicHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TopicHolder holder, @NonNull Topic item) {
        holder.bindData(item);
    }

    static class TopicHolder extends BaseTopicViewHolder {

        private TextView titleV;
        private View stickV;

        public TopicHolder(View itemView) {
            super(itemView);
            titleV = itemView.findViewById(R.id.title);
            stickV = itemView.findViewById(R.id.stick);

            // Taps on the title go to the same onItemClick of the base holder as other taps on the
            // row.
            titleV.setOnClickListener(view -> onItemClick());
        }

        @Override
        public void showTopic(Topic topic) {
            super.showTopic(topic);
            // A title that is null, empty or only whitespace hides the view, so "  " takes up no
            // space; otherwise the untrimmed title is shown.
            if (topic.title == null || TextUtils.isEmpty(topic.title.trim())) {
                titleV.setVisibility(View.GONE);
            } else {
                titleV.setVisibility(View.VISIBLE);
                titleV.setText(topic.title);
            }

            // INVISIBLE rather than GONE keeps the marker's space, so the row layout is the same
            // for stuck and ordinary topics.
            stickV.setVisibility(topic.stick ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

/*
 * Gives a RecyclerView one flat list: a header marker, then the topics, then a footer marker. Each
 * topic is drawn by a binder chosen from its type. replaceData rebuilds the whole frame, and
 * appendData slots new topics just before the footer, so replaceData must have run first. mTopics
 * keeps only the topics, for getTopics.
 */
package org.belsaria.pashanhu.topic.list.adapter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.list.item.viewbinder.FooterViewBinder;
import org.belsaria.pashanhu.topic.list.item.viewbinder.HeaderViewBinder;
import org.belsaria.pashanhu.topic.list.item.viewbinder.MomentTopicViewBinder;
import org.belsaria.pashanhu.topic.list.item.viewbinder.TopicViewBinder;

public class TopicListAdapter extends MultiTypeAdapter {
    private HeaderViewBinder.Header header = new HeaderViewBinder.Header();
    private FooterViewBinder.Footer footer = new FooterViewBinder.Footer();

    private List<Topic> mTopics = new ArrayList<>();
    private Items mMultiTypeItems = new Items();

    public TopicListAdapter() {
        setItems(mMultiTypeItems);

        register(HeaderViewBinder.Header.class, new HeaderViewBinder());
        register(Topic.class)
                .to(new TopicViewBinder(), new MomentTopicViewBinder())
                .withClassLinker(new ClassLinker<Topic>() {
                    @NonNull
                    @Override
                    public Class<? extends ItemViewBinder<Topic, ?>> index(@NonNull Topic topic) {
                        // Only "DD" selects MomentTopicViewBinder, while "MD" and any other type
                        // fall back to TopicViewBinder.
                        return topic.type.equals("MD")
                                ? TopicViewBinder.class : topic.type.equals("DD")
                                ? MomentTopicViewBinder.class : TopicViewBinder.class;
                    }
                });
        register(FooterViewBinder.Footer.class, new FooterViewBinder());

    }

    public void replaceData(List<Topic> topics) {
        // The caller's list is kept rather than copied, so later appendData calls also add to that
        // caller's list.
        mTopics = topics;

        mMultiTypeItems.clear();
        mMultiTypeItems.add(header);
        mMultiTypeItems.addAll(topics);
        mMultiTypeItems.add(footer);

        notifyDataSetChanged();
    }

    public void appendData(List<Topic> topics) {
        mTopics.addAll(topics);
        // Index size-1 holds the footer, so the new topics go directly in front of it.
        mMultiTypeItems.addAll(mMultiTypeItems.size() - 1, topics);

        // Worked start index: a header, three topics and a footer, plus two appended topics, give
        // size 7 and a start of 7-2-1=4.
        notifyItemRangeInserted(mMultiTypeItems.size() - topics.size() - 1, topics.size());
    }

    public List<Topic> getTopics() {
        return mTopics;
    }
}

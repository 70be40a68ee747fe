/*
 * Renders a mixed feed list in a RecyclerView, with one row layout per feed kind. getItemViewType
 * maps each Feed to a view-type code by its runtime class. onCreateViewHolder turns that code into
 * an inflated layout and its matching holder, and onBindViewHolder hands the Feed at the same
 * position to the holder's setFeed.
 */
package org.belsaria.pashanhu.biz.prairie.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.prairie.viewholder.EventHolder;
import org.belsaria.pashanhu.biz.prairie.viewholder.FeedHolder;
import org.belsaria.pashanhu.biz.prairie.viewholder.ProjectHolder;
import org.belsaria.pashanhu.biz.prairie.viewholder.TopicHolder;
import org.belsaria.pashanhu.data.Event;
import org.belsaria.pashanhu.data.Feed;
import org.belsaria.pashanhu.data.Project;
import org.belsaria.pashanhu.data.Topic;

public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type codes 101, 102 and 103, shared by getItemViewType and onCreateViewHolder; both
     * switch on the same values, so a change to one must be made in the other too.
     */
    private static final int ITEM_PROJECT = 0x65;
    private static final int ITEM_TOPIC = 0x66;
    private static final int ITEM_ACTIVITY = 0x67;

    private List<Feed> feeds;
    private LayoutInflater inflater;

    public ProjectAdapter(Context context, List<Feed> objects) {
        // Keeps the caller's list reference rather than a copy, so items the caller adds show up
        // once RecyclerView is notified.
        this.feeds = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        FeedHolder viewHolder = null;
        View itemView = null;
        switch (viewType) {
            case ITEM_PROJECT:
                itemView = inflater.inflate(R.layout.layout_feed_project, parent, false);
                viewHolder = new ProjectHolder(itemView);
                break;

            case ITEM_TOPIC:
                itemView = inflater.inflate(R.layout.layout_feed_topic, parent, false);
                viewHolder = new TopicHolder(itemView);
                break;

            case ITEM_ACTIVITY:
                itemView = inflater.inflate(R.layout.layout_feed_activity, parent, false);
                viewHolder = new EventHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every FeedHolder subclass takes the Feed directly, and each holder decides how to draw
        // it.
        if (holder instanceof FeedHolder) {
            ((FeedHolder)holder).setFeed(feeds.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Feed feed = feeds.get(position);

        // The checks run in this order, so an object that is both a Project and an Event or Topic
        // is shown as a project.
        if (feed instanceof Project) {
            return ITEM_PROJECT;
        } else if (feed instanceof Event) {
            return ITEM_ACTIVITY;
        } else if (feed instanceof Topic) {
            return  ITEM_TOPIC;
        }

        // Any other Feed kind falls back to the base adapter's default view type, 0.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return this.feeds.size();
    }
}

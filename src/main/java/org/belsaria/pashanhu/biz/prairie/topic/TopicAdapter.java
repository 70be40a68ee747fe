/*
 * Adapter for the topic timeline that shows each Topic as a plain topic, a moment or a live-show
 * row, chosen by the topic's type code. getItemViewType maps the code to a view type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder passes the Topic to
 * the holder before the lazy base adapter does its own binding. The nested NetworkImageAdapter
 * supplies image views for a nine-grid, loads each URL with Picasso and reuses the views the grid
 * hands back.
 */
package org.belsaria.pashanhu.biz.prairie.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.prairie.viewholder.FeedHolder;
import org.belsaria.pashanhu.biz.prairie.viewholder.LiveHolder;
import org.belsaria.pashanhu.biz.prairie.viewholder.MomentHolder;
import org.belsaria.pashanhu.biz.prairie.viewholder.TopicHolder;
import org.belsaria.pashanhu.common.widget.JMFNineGridView;
import org.belsaria.pashanhu.common.widget.LazyRecyclerView.LazyRecyclerViewAdapter;
import org.belsaria.pashanhu.data.Topic;

/**
 * 话题列表适配器
 * @see TopicHolder
 */
public class TopicAdapter extends LazyRecyclerViewAdapter {

    /**
     * View types 1, 2 and 5 are matched in both getItemViewType and onCreateViewHolder, and they
     * are the only ones that create holders.
     */
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_MOMENT = 2;
    private static final int TYPE_LIVE = 5;

    /**
     * The caller's list reference is held directly and may be null, which getItemCount reports as
     * zero rows.
     */
    private List<Topic> topics;
    private LayoutInflater inflater;

    public TopicAdapter(Context context, List<Topic> objects) {
        this.topics = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        FeedHolder viewHolder = null;
        View itemView = null;
        switch (viewType) {
            case TYPE_TOPIC:
                itemView = inflater.inflate(R.layout.layout_feed_topic, parent, false);
                viewHolder = new TopicHolder(itemView);
                break;

            case TYPE_MOMENT:
                itemView = inflater.inflate(R.layout.layout_feed_moment, parent, false);
                viewHolder = new MomentHolder(itemView);
                break;

            case TYPE_LIVE:
                itemView = inflater.inflate(R.layout.layout_feed_liveshow, parent, false);
                viewHolder = new LiveHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedHolder) {
            ((FeedHolder)holder).setFeed(topics.get(position));
        }

        // This runs after setFeed, so the base adapter's binding sees a holder that already has
        // its Topic.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        Topic topic = topics.get(position);
        // The type must be non-null because equals is called on it. Type "DD" gives 2 (moment) and
        // "YW" gives 5 (live), while any other code, such as "XX", gives 1 (plain topic).
        if (topic.type.equals("DD")) {
            return TYPE_MOMENT;
        }

        if (topic.type.equals("YW")) {
            return TYPE_LIVE;
        }

        return TYPE_TOPIC;
    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : 0;
    }

    /**
     * Nine-grid adapter over image URL strings, where each cell is a center-cropped ImageView.
     */
    public static class NetworkImageAdapter extends JMFNineGridView.DefaultAdapter<String> {

        public NetworkImageAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        public View getView(int positon, View recycleView) {

            String url = getItem(positon);
            ImageView imageView = null;

            // A null recycleView means a new default image view is created. Otherwise the view
            // handed back is cast to ImageView and reused.
            if (recycleView == null) {
                imageView = generialDefaultImageView();
            } else {
                imageView = (ImageView) recycleView;
            }

            showImage(imageView, url);
            return imageView;
        }

        @Override
        public void onDataChanged(int positon, View view) {
            String url = getItem(positon);
            // Views that are not ImageViews are left untouched. The image is reloaded with the gray
            // color as placeholder, and an empty URL shows the gray background instead.
            if (view != null && view instanceof ImageView) {
                showImage((ImageView) view, url);
            }
        }

        private void showImage(ImageView imageView, String url) {
            // The scale type is applied on every call, to new and reused views alike.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The url must not be null, because equals is called on it.
            if (url.equals("")) {
                imageView.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.bg_gray_04));
            } else {
                // Picasso loads the image asynchronously and shows the gray color until it
                // arrives.
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.color.gray_04)
                        .into(imageView);
            }
        }
    }
}

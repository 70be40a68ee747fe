/*
 * Binds a Feed to a topic card, but only when the feed is a Topic; any other Feed leaves every
 * view as it was. The views are looked up once in the constructor. Each Topic bind then rewrites
 * all of them, clearing the ones the topic has no data for, because a recycled holder would
 * otherwise keep the previous topic's avatar, name, tags or time.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFUtils;
import org.belsaria.pashanhu.common.utils.TimeUtil;
import org.belsaria.pashanhu.data.Feed;
import org.belsaria.pashanhu.data.Topic;

/**
 * Feed card of a plain topic (layout_feed_topic): author, title, summary, time and counts; a tap
 * opens the topic's page.
 */
public class TopicHolder extends FeedHolder {

    private final ImageView avatarV;
    private final TextView userNameV;
    private final TextView titleV;
    private final TextView contentV;
    private final TextView timeV;
    private final TextView tagV;
    private final TextView commentCountV;
    private final View stickV;

    public TopicHolder(View itemView) {
        super(itemView);
        avatarV = (ImageView) itemView.findViewById(R.id.avatar);
        userNameV = (TextView) itemView.findViewById(R.id.name);
        titleV = (TextView) itemView.findViewById(R.id.title);
        contentV = (TextView) itemView.findViewById(R.id.content);
        timeV = (TextView) itemView.findViewById(R.id.time);
        tagV = (TextView) itemView.findViewById(R.id.tags);
        commentCountV = (TextView) itemView.findViewById(R.id.comment_count);
        stickV = itemView.findViewById(R.id.stick);
    }

    @Override
    public void setFeed(Feed feed) {
        if (feed instanceof Topic) {
            final Topic topic = (Topic) feed;
            if (topic.author != null) {
                // The avatar URL passes through JMFUtils.limitTopicListImageUrl before loading,
                // and the gray_03 colour serves both as placeholder and on failure.
                Picasso.with(avatarV.getContext())
                        .load(JMFUtils.limitTopicListImageUrl(topic.author.avatar))
                        .placeholder(R.color.gray_03)
                        .error(R.color.gray_03)
                        .into(avatarV);
                userNameV.setText(topic.author.username);
                tagV.setText(JMFUtils.arrayJoin(topic.author.tags));
            } else {
                // Cancels any load still pending for this recycled view so an earlier author's
                // avatar cannot arrive after the reset below.
                Picasso.with(avatarV.getContext()).cancelRequest(avatarV);
                avatarV.setImageResource(R.color.gray_03);
                userNameV.setText(null);
                tagV.setText(null);
            }
            titleV.setText(topic.title);
            contentV.setText(topic.summary);
            if (topic.createdAt != null) {
                timeV.setText(TimeUtil.getTimeAgo(topic.createdAt.getTime()));
            } else {
                timeV.setText(null);
            }
            // Appending "" turns the int into text; setText(int) would instead treat the count as
            // a string resource id.
            commentCountV.setText(topic.commentCount + "");
            // GONE rather than INVISIBLE, so cards without the flag reserve no space for the
            // marker.
            stickV.setVisibility(topic.stick ? View.VISIBLE : View.GONE);
            // The listener is replaced on every Topic bind and captures this topic, so a recycled
            // card opens the current topic's url.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.open(v.getContext(), topic.url);
                }
            });
        }
    }
}

/*
 * Fills a feed row from an Event. ButterKnife binds the annotated views in the constructor.
 * setFeed then writes the author's avatar, name, tags and level, plus the star and comment counts,
 * title, date range, address and cover, and makes a tap on the row open event.url through Nav.
 * Images load through Picasso. The avatar shows a gray color while loading or on error, but the
 * level icon and cover get no placeholder. Any other Feed type is ignored, so the row keeps
 * whatever an earlier call set.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFUtils;
import org.belsaria.pashanhu.data.Event;
import org.belsaria.pashanhu.data.Feed;

public class EventHolder extends FeedHolder {

    @BindView(R.id.avatar)
    ImageView avatarV;

    @BindView(R.id.name)
    TextView userNameV;

    @BindView(R.id.tags)
    TextView tagV;

    @BindView(R.id.cover)
    ImageView coverV;

    @BindView(R.id.title)
    TextView titleV;

    @BindView(R.id.period)
    TextView periodV;

    @BindView(R.id.address)
    TextView addressV;

    @BindView(R.id.like_count)
    TextView starCountV;

    @BindView(R.id.comment_count)
    TextView commentCountV;

    @BindView(R.id.action_share)
    TextView shareV;

    @BindView(R.id.stick)
    View stickV;

    @BindView(R.id.img_level)
    ImageView levelImg;

    @BindView(R.id.tv_level)
    TextView levelTv;

    public EventHolder(View itemView) {
        super(itemView);
        // Binding must happen here, before any setFeed call, because every annotated field stays
        // null until it does.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setFeed(Feed feed) {
        if (feed instanceof Event) {
            // This is final so the click listener can capture it, and each call replaces the
            // listener, so a reused row opens the event it was last given.
            final Event event = (Event) feed;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.open(itemView.getContext(), event.url);
                }
            });

            Picasso.with(avatarV.getContext())
                    .load(event.userInfo.avatar)
                    .placeholder(R.color.gray_03)
                    .error(R.color.gray_03)
                    .into(avatarV);

            userNameV.setText(event.userInfo.username);

            tagV.setText(JMFUtils.arrayJoin(event.userInfo.tags));

            // Appending to a string makes TextView take the text overload; passing the bare int
            // would select the overload that treats it as a string resource id.
            starCountV.setText(event.starCount + "");

            commentCountV.setText(event.commentCount + "");

            titleV.setText(event.title);

            Picasso.with(itemView.getContext())
                    .load(event.userInfo.levelPic)
                    .into(levelImg);
            levelTv.setText(event.userInfo.levelRank);

            // Both ends go through formatDate, giving text shaped like yyyy.MM.dd - yyyy.MM.dd.
            periodV.setText(formatDate(event.gmtStart) + " - " + formatDate(event.gmtEnd));

            addressV.setText(event.address);

            Picasso.with(coverV.getContext())
                    .load(event.cover)
                    .into(coverV);
        }
    }

    /**
     * Turns epoch milliseconds into a four-digit year, two-digit month and two-digit day joined by
     * dots, using the default time zone and locale. It builds a new formatter on each call.
     */
    private String formatDate(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
        return sf.format(new Date(time));
    }
}

/*
 * Fills a row for a live Topic. setFeed shows the author's avatar and name, the title and the
 * first source image as cover. A tap on the row opens the route registered as live, with the
 * topic's id appended as a query parameter. Other Feed types are ignored and leave the row as it
 * was.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.data.Feed;
import org.belsaria.pashanhu.data.Topic;

public class LiveHolder extends FeedHolder {

    @BindView(R.id.img_cover)
    ImageView coverV;

    @BindView(R.id.tv_username)
    TextView userNameV;

    @BindView(R.id.tv_title)
    TextView titleV;

    @BindView(R.id.badge_status)
    TextView tagV;

    @BindView(R.id.img_avatar)
    ImageView avatarV;

    public LiveHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setFeed(Feed feed) {
        if (feed instanceof Topic) {
            final Topic live = (Topic) feed;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is the live route's URL followed by ?id= and the topic id; for
                    // example, id 42 gives that URL plus ?id=42.
                    Nav.open(itemView.getContext(), ZRouter.getInstance().get("live").getURL() + "?id=" + live.id);
                }
            });

            Picasso.with(itemView.getContext())
                    .load(live.author.avatar)
                    .placeholder(R.color.gray_03)
                    .error(R.color.gray_03)
                    .into(avatarV);
            userNameV.setText(live.author.username);
            // Only the first source image is used; a null or empty list takes the else branch.
            if (live.srcImgs != null && !live.srcImgs.isEmpty()) {
                Picasso.with(itemView.getContext()).load(live.srcImgs.get(0)).into(coverV);
            } else {
                // Cancelling stops a load started for an earlier topic from finishing later into
                // this reused view, and clearing the drawable removes any cover already shown.
                Picasso.with(itemView.getContext()).cancelRequest(coverV);
                coverV.setImageDrawable(null);
            }
            titleV.setText(live.title);
        }
    }
}

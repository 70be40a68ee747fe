/*
 * Fills a feed row from a Project. setFeed shows the author's avatar, name, tags and level, the
 * creation time as a relative time, the star count, title, description and cover, and a tap on the
 * row opens project.url through Nav. Tapping the star count sends a vote through JMFApi and sets
 * that view's selected state from the returned Boolean. In that handler only the selected state
 * changes. Other Feed types are skipped, leaving earlier contents in place.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.ExceptionAction;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFUtils;
import org.belsaria.pashanhu.data.Feed;
import org.belsaria.pashanhu.data.Project;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.functions.Action1;

public class ProjectHolder extends FeedHolder {
    @BindView(R.id.avatar)
    ImageView avatarV;

    @BindView(R.id.name)
    TextView userNameV;

    @BindView(R.id.tags)
    TextView tagV;

    @BindView(R.id.title)
    TextView titleV;

    @BindView(R.id.summary)
    TextView contentV;

    @BindView(R.id.time)
    TextView timeV;

    @BindView(R.id.like_count)
    TextView starCountV;

    @BindView(R.id.stick)
    View stickV;

    @BindView(R.id.img_level)
    ImageView levelImg;

    @BindView(R.id.tv_level)
    TextView levelTv;

    @BindView(R.id.cover)
    ImageView coverV;

    public ProjectHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setFeed(Feed feed) {
        if (feed instanceof Project) {
            // This is final so the click listeners can capture it, and each call replaces them, so
            // a reused row acts on the project it was last given.
            final Project project = (Project) feed;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.open(itemView.getContext(), project.url);
                }
            });

            Picasso.with(avatarV.getContext())
                    .load(project.userInfo.avatar)
                    .placeholder(R.color.gray_03)
                    .error(R.color.gray_03)
                    .into(avatarV);

            userNameV.setText(project.userInfo.username);

            tagV.setText(JMFUtils.arrayJoin(project.userInfo.tags));

            // gmtCreate goes straight to getTimeAgo, whereas MomentHolder first converts a Date
            // with getTime.
            timeV.setText(JMFUtils.getTimeAgo(project.gmtCreate));

            // Appending to a string makes setText take the text overload instead of treating the
            // int as a resource id.
            starCountV.setText(project.starCount + "");

            Picasso.with(itemView.getContext())
                    .load(project.userInfo.levelPic)
                    .into(levelImg);
            levelTv.setText(project.userInfo.levelRank);

            titleV.setText(project.title);

            contentV.setText(project.desc);

            starCountV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The RxJava 2 vote call is wrapped as an RxJava 1 Observable with buffering
                    // backpressure so an Action1 can receive the result, and failures go to
                    // ExceptionAction.
                    RxJavaInterop.toV1Observable(JMFApi.vote(project.id), BackpressureStrategy.BUFFER)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    starCountV.setSelected(aBoolean);
                                }
                            }, new ExceptionAction(itemView.getContext()));
                }
            });

            // The cover is given no placeholder or error image, unlike the avatar.
            Picasso.with(coverV.getContext())
                    .load(project.cover)
                    .into(coverV);
        }
    }
}

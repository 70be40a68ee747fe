/*
 * Fills a feed row for a moment Topic and lets the user vote and comment from it. setFeed writes
 * the author, tags, relative time, counts, summary and inline comments. It also hands the topic to
 * the lazy job and sets up an image grid with one cell per non-null image, each given an empty
 * URL. The job set in the constructor later supplies the real grid URLs and a tap handler that
 * opens the full images. Voting and commenting update the shown counts by parsing the text already
 * in those views, and the holder receives new comments as the CommentView listener.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.ExceptionAction;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.biz.prairie.topic.TopicAdapter;
import org.belsaria.pashanhu.common.activity.photo.PhotoViewActivity;
import org.belsaria.pashanhu.common.utils.JMFUtils;
import org.belsaria.pashanhu.common.view.CommentView;
import org.belsaria.pashanhu.common.widget.EmojiTextView.EmojiTextView;
import org.belsaria.pashanhu.common.widget.JMFNineGridView;
import org.belsaria.pashanhu.common.widget.LazyRecyclerView.LazyViewHolder;
import org.belsaria.pashanhu.data.Feed;
import org.belsaria.pashanhu.data.Topic;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.functions.Action1;

public class MomentHolder extends FeedHolder implements CommentView.ICommentViewListener {

    @BindView(R.id.avatar)
    ImageView avatarV;

    @BindView(R.id.name)
    TextView userNameV;

    @BindView(R.id.tags)
    TextView tagV;

    @BindView(R.id.content)
    TextView contentV;

    @BindView(R.id.pics)
    JMFNineGridView picsV;

    @BindView(R.id.time)
    TextView timeV;

    @BindView(R.id.comment_count)
    TextView commentCountV;

    @BindView(R.id.like_count)
    TextView starCountV;

    @BindView(R.id.comments_container)
    LinearLayout commentsContainer;

    @BindView(R.id.img_level)
    ImageView levelImg;

    @BindView(R.id.tv_level)
    TextView levelTv;


    /**
     * Obtained once from the row's context; it inflates comment lines, and its context backs each
     * CommentView.
     */
    private LayoutInflater inflater;

    public MomentHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        inflater = LayoutInflater.from(itemView.getContext());

        // loads the real images lazily; setFeed only shows placeholders
        setJob(new LazyViewHolder.Job() {
            @Override
            public Object doing(Object... params) {
                // Passes the first parameter through unchanged; done casts what it receives to
                // Topic, so that parameter must be a Topic, which setFeed supplies through
                // setParams.
                return params[0];
            }
            @Override
            public void done(Object o) {
                Topic topic = (Topic) o;
                // imgs keeps the original URLs for the photo viewer and limitImgs the results of
                // limitTopicListImageUrl for the grid. Both skip nulls, so positions line up: [a,
                // null, b] gives imgs [a, b] and two grid cells, and tapping cell 1 opens b.
                List<String> imgs = new ArrayList<>();
                final List<String> limitImgs = new ArrayList<>();
                if (topic.imgs != null) {
                    for (String img : topic.imgs) {
                        if (img != null) {
                            imgs.add(img);
                            limitImgs.add(JMFUtils.limitTopicListImageUrl(img));
                        }
                    }

                }
                if (imgs != null && !imgs.isEmpty()) {
                    TopicAdapter.NetworkImageAdapter adapter = new TopicAdapter.NetworkImageAdapter(picsV.getContext(),
                            limitImgs);
                    picsV.setAdapter(adapter);
                    picsV.setVisibility(View.VISIBLE);
                    // Captured by the tap listener, which opens PhotoViewActivity on the full URL
                    // list at the tapped position.
                    Context context = picsV.getContext();
                    picsV.setOnImageClickListener(new JMFNineGridView.OnImageClickListener() {
                        @Override
                        public void onImageClicked(int position, View view) {
                            PhotoViewActivity.launch(context, imgs, position);
                        }
                    });
                } else {
                    // With no non-null images, the grid is hidden and its adapter removed,
                    // matching the same branch in setFeed.
                    picsV.setVisibility(View.GONE);
                    picsV.setAdapter(null);
                }
            }
        });
    }

    @Override
    public void setFeed(Feed feed) {
        if (feed instanceof Topic) {
            final Topic topic = (Topic) feed;

            // Records the topic for the lazy job, whose done step replaces the empty-URL grid
            // cells built below.
            setParams(topic);

            // The avatar URL goes through limitTopicListImageUrl like the grid images, and a gray
            // color shows while loading or on failure.
            Picasso.with(avatarV.getContext())
                    .load(JMFUtils.limitTopicListImageUrl(topic.author.avatar))
                    .placeholder(R.color.gray_03)
                    .error(R.color.gray_03)
                    .into(avatarV);

            userNameV.setText(topic.author.username);

            tagV.setText(JMFUtils.arrayJoin(topic.author.tags));

            timeV.setText(JMFUtils.getTimeAgo(topic.createdAt.getTime()));

            commentCountV.setText(topic.commentCount + "");

            starCountV.setText(topic.voteCount + "");
            // The selected state mirrors topic.bVote; the vote tap handler later sets it from the
            // result of JMFApi.vote.
            starCountV.setSelected(topic.bVote);

            contentV.setText(topic.summary);

            Picasso.with(itemView.getContext())
                    .load(topic.author.levelPic)
                    .into(levelImg);
            levelTv.setText(topic.author.levelRank);
            // Adding one entry per non-null image gives the grid its final cell count before the
            // job supplies real addresses. For example, three images with one null give two cells.
            List<String> imgs = new ArrayList<>();
            if (topic.imgs != null) {
                for (String img : topic.imgs) {
                    if (img != null) {
                        imgs.add("");
                    }
                }

            }
            if (imgs != null && !imgs.isEmpty()) {
                TopicAdapter.NetworkImageAdapter adapter = new TopicAdapter.NetworkImageAdapter(picsV.getContext(),
                        imgs);
                picsV.setAdapter(adapter);
                picsV.setVisibility(View.VISIBLE);
            } else {
                picsV.setVisibility(View.GONE);
                picsV.setAdapter(null);
            }

            // Listeners are replaced on every call, so a reused row acts on the topic it was last
            // given.
            commentCountV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(v.getContext(), "click_moment_comment");
                    CommentView commentView = new CommentView(inflater.getContext());
                    // The comment target is the topic_id query parameter of topic.url, not
                    // topic.id. This holder is registered so that its onCommentSuccess adds the
                    // posted comment.
                    commentView.setCommentViewListener(MomentHolder.this)
                            .setAutoHide(true)
                            .setTargetTopic(Uri.parse(topic.url).getQueryParameter("topic_id"));
                    commentView.show();
                }
            });

            starCountV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(v.getContext(), "click_moment_start");
                    // The RxJava 2 vote call is wrapped as an RxJava 1 Observable with buffering
                    // backpressure so an Action1 can take the result, and errors go to
                    // ExceptionAction.
                    RxJavaInterop.toV1Observable(JMFApi.vote(topic.id), BackpressureStrategy.BUFFER)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    // The Boolean is the new vote state. True adds one to the
                                    // shown number and false subtracts one, so "12" becomes "13"
                                    // on true. The count is parsed back from the text, so that
                                    // text must stay a plain integer.
                                    starCountV.setSelected(aBoolean);
                                    int curstar = Integer.valueOf(starCountV.getText().toString());
                                    if (aBoolean) {
                                        curstar++;
                                    } else {
                                        curstar--;
                                    }
                                    starCountV.setText(curstar + "");
                                }
                            }, new ExceptionAction(itemView.getContext()));
                }
            });


        // Cleared first because addComment only appends; a second setFeed on the same holder would
        // otherwise stack comments from both topics.
        commentsContainer.removeAllViews();
            if (topic.comments != null && !topic.comments.isEmpty()) {
                commentsContainer.setVisibility(View.VISIBLE);
                for (Topic.CommentInfo comment : topic.comments) {
                    addComment(comment);
                }
            } else {
                commentsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates one comment line without attaching it, fills it from the text_comment_simple format
     * with the username twice and then the content, and appends it to the container.
     */
    private void addComment(Topic.CommentInfo comment) {
        EmojiTextView commentItemView =
                (EmojiTextView) inflater.inflate(R.layout.layout_feed_cell_comment_item, commentsContainer, false);
        String htmlText = itemView.getResources()
                .getString(R.string.text_comment_simple, comment.username, comment.username, comment.content);
        commentItemView.setText(htmlText);
        commentsContainer.addView(commentItemView);
    }

    /**
     * Required by the listener interface; this holder does nothing on this callback or on
     * onEmojiHide.
     */
    @Override
    public void onEmojiShow() {

    }

    @Override
    public void onEmojiHide() {

    }

    @Override
    public void onCommentSuccess(Topic.CommentInfo comment) {
        addComment(comment);
        commentsContainer.setVisibility(View.VISIBLE);
        int commentCount = Integer.valueOf(commentCountV.getText().toString());
        commentCount++;
        commentCountV.setText(commentCount + "");
    }
}

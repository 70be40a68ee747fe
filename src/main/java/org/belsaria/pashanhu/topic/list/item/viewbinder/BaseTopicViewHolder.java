/*
 * Renders one topic cell and acts as the view of a TopicItemPresenter that it creates and attaches
 * in its constructor. Clicks are routed by view id to the presenter, which calls back into
 * showTopic, updateLike, the dialogs or navigation here. showTopic fills the author info, badges,
 * time, counts, up to three grid images with a count badge, up to five inline comments and the
 * first relation. The holder also listens to the comment dialogs it opens, so a posted comment
 * appears without a rebind.
 */
package org.belsaria.pashanhu.topic.list.item.viewbinder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import im.ycz.zrouter.Nav;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.ui.activity.photo.PhotoViewActivity;
import org.belsaria.pashanhu.common.utils.ClipboardUtil;
import org.belsaria.pashanhu.common.utils.JMFImageCompat;
import org.belsaria.pashanhu.common.utils.TimeUtil;
import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.common.view.MenuListDialog;
import org.belsaria.pashanhu.common.widget.EnterpriseCertBadge;
import org.belsaria.pashanhu.common.widget.UserCertBadge;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.list.adapter.TopicImageGridAdapter;
import org.belsaria.pashanhu.topic.list.item.TopicItemMvpView;
import org.belsaria.pashanhu.topic.list.item.TopicItemPresenter;
import org.belsaria.pashanhu.topic.view.JMFNineGridView;
import org.belsaria.pashanhu.topic.view.PhotoCountBadgeView;
import org.belsaria.pashanhu.topic.view.TopicCommentDialog;
import org.belsaria.pashanhu.uikit.FancyLikeButton;
import org.belsaria.pashanhu.uikit.emoji.EmojiTextView;

public class BaseTopicViewHolder extends BaseHolder<Topic> implements View.OnClickListener, TopicCommentDialog.ICommentViewListener, TopicItemMvpView {
    private ImageView avatarV;
    private TextView userNameV;
    private TextView relationshipV;
    private TextView tagV;
    private TextView levelV;
    private TextView contentV;
    private JMFNineGridView picsV;
    private PhotoCountBadgeView photoCountBadgeView;
    private TextView timeV;
    private TextView commentCountV;
    private FancyLikeButton starCountV;
    private UserCertBadge certLabelV;
    private EnterpriseCertBadge enterpriseCertBadge;
    private LinearLayout commentsContainerWrapper;
    private LinearLayout commentsContainer;
    /**
     * Half the display width in pixels, used as both bounds when requesting resized images.
     */
    private final int maxImageSize = Globals.getDisplayMetrics().widthPixels / 2;

    private TopicItemPresenter mPresenter;

    /**
     * Views are looked up once here; the presenter lives as long as the holder and receives each
     * new topic through bindData.
     */
    public BaseTopicViewHolder(View itemView) {
        super(itemView);

        avatarV = (ImageView) itemView.findViewById(R.id.avatar);
        userNameV = (TextView) itemView.findViewById(R.id.name);
        relationshipV = (TextView) itemView.findViewById(R.id.relationship);
        tagV = (TextView) itemView.findViewById(R.id.tags);
        levelV = (TextView) itemView.findViewById(R.id.level);
        contentV = (TextView) itemView.findViewById(R.id.content);
        picsV = (JMFNineGridView) itemView.findViewById(R.id.pics);
        photoCountBadgeView = (PhotoCountBadgeView) itemView.findViewById(R.id.pcb_pics_count);
        timeV = (TextView) itemView.findViewById(R.id.time);
        commentCountV = (TextView) itemView.findViewById(R.id.comment_count);
        starCountV = (FancyLikeButton) itemView.findViewById(R.id.like_count);
        certLabelV = (UserCertBadge) itemView.findViewById(R.id.iv_personal_certification);
        enterpriseCertBadge = (EnterpriseCertBadge) itemView.findViewById(R.id.badge_certification);
        commentsContainerWrapper = (LinearLayout) itemView.findViewById(R.id.ll_comments_container);
        commentsContainer = (LinearLayout) itemView.findViewById(R.id.comments_container);

        mPresenter = new TopicItemPresenter();
        mPresenter.attachView(this);

        avatarV.setOnClickListener(this);
        userNameV.setOnClickListener(this);
        commentCountV.setOnClickListener(this);
        starCountV.setOnClickListener(this);
        relationshipV.setOnClickListener(this);
        contentV.setOnClickListener(this);
        // A grid tap passes only a position, which the presenter maps onto the topic's non-empty
        // images.
        picsV.setOnImageClickListener((position, view) -> {
            mPresenter.onImageClicked(position);
        });
    }

    @Override
    public void onItemClick() {
        // A whole-item tap and a content tap both open the topic detail.
        mPresenter.onItemClicked();
    }

    @Override
    public void bindData(Topic topic) {
        // Binding goes through the presenter, which stores the topic and calls showTopic back.
        mPresenter.bindData(topic);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.avatar || viewId == R.id.name) {
            mPresenter.onUserClicked();
        } else if (viewId == R.id.comment_count) {
            mPresenter.onCommentClicked();
        } else if (viewId == R.id.like_count) {
            mPresenter.onLikeClicked();
        } else if (viewId == R.id.relationship) {
            mPresenter.onWoClicked();
        } else if (viewId == R.id.content) {
            mPresenter.onItemClicked();
        }
    }

    @Override
    public void showTopic(Topic topic) {
        // topic.author and topic.createdAt are read without null checks, so both must be present.
        if (!TextUtils.isEmpty(topic.author.avatar)) {
            Glide.with(avatarV.getContext())
                    .load(JMFImageCompat.getResizedImageUrl(topic.author.avatar,
                            ViewUtil.dp2px(40.0F), ViewUtil.dp2px(40.0F), 80))
                    .asBitmap()
                    .placeholder(R.color.gray_03)
                    .error(R.color.gray_03)
                    .into(avatarV);
        } else {
            // Clearing cancels any pending Glide request, so a recycled cell does not receive the
            // previous user's avatar late.
            Glide.clear(avatarV);
            avatarV.setImageResource(R.color.gray_03);
        }

        userNameV.setText(topic.author.nick);

        // The enterprise badge takes precedence: when both flags are set, the personal badge is
        // hidden again below.
        certLabelV.setVisibility(topic.author.zhimaCertified ? View.VISIBLE : View.GONE);
        enterpriseCertBadge.setVisibility(topic.author.zhimaEpCertified ? View.VISIBLE : View.GONE);
        if (topic.author.zhimaEpCertified) {
            certLabelV.setVisibility(View.GONE);
            enterpriseCertBadge.setScore(topic.author.zhimaEpScore);
        }

        if (topic.author.tags != null && !topic.author.tags.isEmpty()) {
            tagV.setVisibility(View.VISIBLE);
            tagV.setText(buildTagString(topic.author.tags));
        } else {
            tagV.setVisibility(View.GONE);
        }

        // The level label appears only for one exact rank value and then shows that same text.
        if (!TextUtils.isEmpty(topic.author.levelRank) && topic.author.levelRank.equals("窝主")) {
            levelV.setVisibility(View.VISIBLE);
            levelV.setText("窝主");
        } else {
            levelV.setVisibility(View.GONE);
        }

        timeV.setText(TimeUtil.getTimeAgo(topic.createdAt.getTime()));
        commentCountV.setText(String.valueOf(topic.commentCount));

        starCountV.setNumberValue(topic.voteCount);
        starCountV.setSelected(topic.bVote);

        if (!TextUtils.isEmpty(topic.summary)) {
            contentV.setText(topic.summary.trim());
            contentV.setVisibility(View.VISIBLE);
        } else {
            contentV.setVisibility(View.GONE);
        }

        List<String> optimizedPics = new ArrayList<>();
        if (topic.imgs != null) {
            for (String img : topic.imgs) {
                if (!TextUtils.isEmpty(img)) {
                    // Images from the own image host are requested in a resized form
                    if ("cdn.example".equals(Uri.parse(img).getHost())) {
                        optimizedPics.add(JMFImageCompat.getResizedImageUrl(img, maxImageSize, maxImageSize, 80));
                    } else {
                        optimizedPics.add(img);
                    }
                }
            }
        }


        if (optimizedPics != null && !optimizedPics.isEmpty()) {
            // At most three images go to the grid, and the badge then shows the full count: five
            // usable images give three cells and a badge of 5.
            TopicImageGridAdapter adapter = new TopicImageGridAdapter(
                    picsV.getContext(),
                    optimizedPics.size() > 3 ? optimizedPics.subList(0, 3) : optimizedPics
            );
            picsV.setAdapter(adapter);
            picsV.setVisibility(View.VISIBLE);
            // The badge is reset on every bind because the holder is recycled, and it is turned
            // back on only when there are more than three images.
            photoCountBadgeView.setVisibility(View.GONE);

            if (optimizedPics.size() > 3) {
                photoCountBadgeView.setVisibility(View.VISIBLE);
                photoCountBadgeView.setPhotoCount(optimizedPics.size());
            }
        } else {
            picsV.setVisibility(View.GONE);
            photoCountBadgeView.setVisibility(View.GONE);
        }

        // The container is emptied on every bind, because a recycled holder still contains the
        // previous topic's comment views.
        commentsContainer.removeAllViews();
        if (topic.comments != null && !topic.comments.isEmpty()) {
            commentsContainerWrapper.setVisibility(View.VISIBLE);

            if (topic.comments.size() > 5) {
                // The topic's own list is replaced by its first five entries, so the cut also
                // holds on later binds of the same object.
                topic.comments = topic.comments.subList(0, 5);
            }

            for (Topic.CommentInfo comment : topic.comments) {
                insertComment(topic.id, comment);
            }
        } else {
            commentsContainerWrapper.setVisibility(View.GONE);
        }

        // A null or empty relation list hides the relation label.
        if (topic.relations == null || topic.relations.size() == 0) {
            relationshipV.setVisibility(View.GONE);
        } else {
            relationshipV.setVisibility(View.VISIBLE);
            Topic.Relationship relation = topic.relations.get(0);

            // A missing owner name blanks the text so no stale name is left, but the label stays
            // visible and clickable.
            if (!TextUtils.isEmpty(relation.ownerName)) {
                relationshipV.setText(relation.ownerName);
            } else {
                relationshipV.setText("");
            }
        }
    }

    /**
     * Appends a space after every tag, the last one included, so ["a","b"] gives "a b ". Null or
     * empty input gives "".
     */
    public String buildTagString(List<String> array) {
        StringBuilder result = new StringBuilder();

        if (array != null && !array.isEmpty()) {
            for (String item : array) {
                result.append(item).append(" ");
            }

            return result.toString();
        }

        return "";
    }

    @Override
    public void showCommentInputView(Topic topic) {
        TopicCommentDialog dialog = new TopicCommentDialog(itemView.getContext());
        // The topic id is read from the "topic_id" query parameter of topic.url rather than from
        // topic.id, so the URL must carry a numeric value there.
        dialog.setReplyedTopic(Integer.valueOf(Uri.parse(topic.url).getQueryParameter("topic_id")));
        dialog.setCommentViewListener(this);
        dialog.show();
    }

    @Override
    public void showCommentInputView(Topic topic, Topic.CommentInfo replyed) {
        TopicCommentDialog dialog = new TopicCommentDialog(itemView.getContext());
        // A reply uses topic.id directly, together with the comment being replied to.
        dialog.setReplyedTopic(topic.id);
        dialog.setReplyedComment(replyed);
        dialog.setCommentViewListener(this);
        dialog.show();
    }

    @Override
    public void viewTopicDetail(Topic topic) {
        Nav.from(itemView.getContext()).to(topic.url);
    }

    @Override
    public void viewWoDetail(Topic.Relationship relation) {
        Nav.from(itemView.getContext()).to(relation.ownerUrl);
    }

    @Override
    public void viewUserProfile(String username) {
        Nav.from(avatarV.getContext()).to(JMFEnvironment.getDomainWithScheme() + "/static/wxd/index.html#/user-home/" + username + "/post-list");
    }

    @Override
    public void onEmojiShow() {

    }

    @Override
    public void onEmojiHide() {

    }

    @Override
    public void onCommentSuccess(long topicId, Topic.CommentInfo comment) {
        // A new comment goes to position 0, above the others, whereas comments added during
        // binding are appended.
        insertComment(topicId, comment, 0);
        // Both containers are made visible, because the wrapper is gone when the topic had no
        // comments before.
        commentsContainer.setVisibility(View.VISIBLE);
        commentsContainerWrapper.setVisibility(View.VISIBLE);
        // The new count comes from the displayed text, so "12" becomes "13"; the topic's
        // commentCount field stays unchanged.
        commentCountV.setText(String.valueOf(Integer.valueOf(commentCountV.getText().toString()) + 1));
    }

    @Override
    public void updateLike(int count, boolean newState) {
        starCountV.setNumberValue(count);
        starCountV.setSelected(newState);
    }

    @Override
    public void previewImages(List<String> imgs, int position) {
        PhotoViewActivity.launch(itemView.getContext(), imgs, position);
    }

    @Override
    public void toLogin() {
        Nav.from(itemView.getContext()).to("/app/login.html");
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(itemView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void insertComment(long topicId, Topic.CommentInfo comment) {
        // Position -1 makes addView append the comment at the end.
        insertComment(topicId, comment, -1);
    }

    @Override
    public void showCommentOperationMenu(Topic.CommentInfo comment) {
        MenuListDialog dialog = new MenuListDialog(itemView.getContext(), new String[]{"复制"});
        dialog.setOnMenuDialogItemClickListener(which -> {
            // The menu has a single entry, so index 0 is the only action.
            if (which == 0) {
                String content;
                // The copied text uses the same formats as the inline comment, with the reply form
                // only when both reply names are non-empty.
                if (!TextUtils.isEmpty(comment.replyUserName) && !TextUtils.isEmpty(comment.replyNickName)) {
                    content = itemView.getResources().getString(R.string.text_comment_simple_reply,
                            comment.username, comment.nickname, comment.replyUserName, comment.replyNickName, comment.content);
                } else {
                    content = itemView.getResources().getString(R.string.text_comment_simple,
                            comment.username, comment.nickname, comment.content);
                }

                ClipboardUtil.copy(itemView.getContext(), content);
                Toast.makeText(itemView.getContext(), "已复制", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    private void insertComment(long topicId, Topic.CommentInfo comment, int pos) {
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // Inflated with the container as parent for its layout params but not attached; addView
        // below attaches it.
        EmojiTextView commentItemView = (EmojiTextView) inflater.inflate(R.layout.layout_feed_cell_comment_item, commentsContainer, false);
        String htmlText;
        if (!TextUtils.isEmpty(comment.replyUserName) && !TextUtils.isEmpty(comment.replyNickName)) {
            htmlText = itemView.getResources().getString(R.string.text_comment_simple_reply,
                    comment.username, comment.nickname, comment.replyUserName, comment.replyNickName, comment.content);
        } else {
            htmlText = itemView.getResources().getString(R.string.text_comment_simple,
                    comment.username, comment.nickname, comment.content);
        }

        commentItemView.setText(htmlText);

        // A tap asks the presenter to reply to this comment, subject to login.
        commentItemView.setOnClickListener(v -> {
            mPresenter.onCommentItemClicked(comment);
        });

        commentItemView.setOnLongClickListener(v -> {
            mPresenter.onCommentItemLongClicked(comment);
            // Returning true consumes the long press, so the click does not fire as well.
            return true;
        });

        commentsContainer.addView(commentItemView, pos);
    }
}

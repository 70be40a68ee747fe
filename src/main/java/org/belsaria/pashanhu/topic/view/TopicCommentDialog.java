/*
 * Shows a comment box anchored to the bottom of the screen, used to comment on a topic or reply to
 * a comment. Before showing it, the caller sets the topic id, an optional reply target and a
 * listener. On send, it checks that the user is logged in and that the text is not empty. Then it
 * either posts the comment through the repository and passes a locally built comment to the
 * listener on success, or, when posting is off, just passes the text to the listener. The emoji
 * panel and the soft keyboard take turns: opening one closes the other, and the listener is told
 * when the panel shows or hides.
 */
package org.belsaria.pashanhu.topic.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import im.ycz.zrouter.Nav;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;
import org.belsaria.pashanhu.uikit.emoji.EmojiPagerView;
import org.belsaria.pashanhu.uikit.emoji.OnEmojiClickListener;

public class TopicCommentDialog extends Dialog {

    private ICommentViewListener mListener;
    private EditText mCommentEdt;
    private Button mSendBtn;
    private ImageView mEmojiBtn;
    private EmojiPagerView mEmojiPagerView;

    /**
     * Topic id that is sent with the comment and passed back to the listener; it stays 0 until
     * setReplyedTopic is called.
     */
    private long mTopicId;
    /**
     * True with the one-argument constructor: send posts to the server. When false, send only
     * hands the text to the listener.
     */
    private boolean shouldActionComment = true;
    /**
     * Null for a top-level comment. It is set only when the comment has both a nickname and a
     * username.
     */
    private Topic.CommentInfo mReplyedComment;

    public TopicCommentDialog(@NonNull Context context) {
        super(context, R.style.TopicCommentDialog);
    }

    public TopicCommentDialog(@NonNull Context context, boolean shouldActionComment) {
        super(context, R.style.TopicCommentDialog);
        this.shouldActionComment = shouldActionComment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.view_comment);
        setCanceledOnTouchOutside(true);

        mCommentEdt = findViewById(R.id.edt_comment);
        mSendBtn = findViewById(R.id.btn_comment);
        mCommentEdt.setFocusableInTouchMode(true);
        mEmojiBtn = findViewById(R.id.btn_comment_emoji);
        mEmojiPagerView = findViewById(R.id.emoji_pager);
        // Tapping the text field closes the emoji panel and asks for the keyboard. Returning false
        // lets the field still handle the touch, for cursor placement and focus.
        mCommentEdt.setOnTouchListener((v, event) -> {
            hideEmojis();
            return false;
        });
        mEmojiBtn.setOnClickListener(v -> toggleEmojis());

        mEmojiPagerView.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmoji(String emoji) {
                mCommentEdt.getText().insert(mCommentEdt.getSelectionStart(), emoji);
            }

            @Override
            public void onDelete() {
                // The delete key goes to the field only if it is focused, so the cursor is first
                // moved to the end; the backspace then removes text from the end.
                if (!mCommentEdt.isFocused()) {
                    mCommentEdt.setSelection(mCommentEdt.getText().length());
                    mCommentEdt.requestFocus();
                }
                // Sends a DEL key-down through an input connection so the field deletes the same
                // way a keyboard backspace would.
                BaseInputConnection textFieldInputConnection = new BaseInputConnection(mCommentEdt, true);
                textFieldInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        mSendBtn.setOnClickListener(v -> {
            hideEmojis();

            LoginComponentService service = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
            // If the user is not logged in, the dialog opens the login page and closes, and the
            // typed text is dropped.
            if (!service.isLogin()) {
                Nav.from(getContext()).to("/app/login.html");
                dismiss();
                return;
            }
            // Only an empty string is rejected; text made only of spaces still passes this check.
            if (TextUtils.isEmpty(mCommentEdt.getText().toString())) {
                Toast.makeText(getContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
            } else {
                String content = mCommentEdt.getText().toString();
                MobclickAgent.onEvent(getContext(), "do_send_comment");
                if (shouldActionComment) {
                    String replyUserName;
                    if (mReplyedComment == null) {
                        replyUserName = null;
                    } else {
                        replyUserName = mReplyedComment.username;
                    }
                    // The request runs on the io scheduler and its result comes back on the main
                    // thread. The reply username is null for a top-level comment.
                    TopicRepository.getInstance().comment(String.valueOf(mTopicId), content, replyUserName)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                        // The field is cleared only on success, although the dialog has already
                        // been dismissed below.
                        mCommentEdt.setText("");
                        if (mListener != null) {
                            // The listener gets a comment built from the current user's profile
                            // and the sent text, not from the server's response.
                            Topic.CommentInfo comment = new Topic.CommentInfo();
                            LoginComponentService loginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
                            UserProfile profile = loginService.getCurrentUser().getProfile();
                            comment.username = profile.getUserName();
                            comment.nickname = profile.getNick();
                            comment.content = content;
                            if (mReplyedComment != null) {
                                comment.replyUserName = mReplyedComment.username;
                                comment.replyNickName = mReplyedComment.nickname;
                            }
                            mListener.onCommentSuccess(mTopicId, comment);
                        }
                    }, new ExceptionAction(getContext()) {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Toast.makeText(TopicCommentDialog.this.getContext(), "评论失败", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // With posting off, the listener gets only the content; the user and reply
                    // fields stay unset.
                    Topic.CommentInfo commentInfo = new Topic.CommentInfo();
                    commentInfo.content = content;
                    mListener.onCommentSuccess(mTopicId, commentInfo);
                }

                // This runs right after the request starts: the keyboard is hidden and the dialog
                // closed without waiting for the result.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mCommentEdt.getWindowToken(), 0);
                dismiss();
            }
        });

        // The hint is set only here in onCreate, so setReplyedComment must be called before the
        // dialog is first shown for the "reply to" hint to appear.
        if (mReplyedComment != null && !TextUtils.isEmpty(mReplyedComment.nickname)
                && !TextUtils.isEmpty(mReplyedComment.username)) {
            mCommentEdt.setHint("回复 " + mReplyedComment.nickname);
        }

    }

    public void setCommentViewListener(ICommentViewListener listener) {
        this.mListener = listener;
    }

    private void showEmojis() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdt.getWindowToken(), 0);
        // The keyboard is hidden first, and the panel appears 200 ms later so the two do not show
        // at once.
        new Handler().postDelayed(() -> mEmojiPagerView.setVisibility(View.VISIBLE), 200);
        if (mListener != null) {
            mListener.onEmojiShow();
        }
    }

    private void hideEmojis() {
        // The panel is hidden at once and the keyboard is requested without a delay.
        mEmojiPagerView.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mCommentEdt, InputMethodManager.SHOW_IMPLICIT);
        if (mListener != null) {
            mListener.onEmojiHide();
        }
    }
    private void toggleEmojis() {
        // Only GONE and VISIBLE are set in this class, so any state other than GONE counts as
        // showing.
        if (mEmojiPagerView.getVisibility() == View.GONE) {
            showEmojis();
        } else {
            hideEmojis();
        }
    }

    /**
     * 回复评论
     *
     * @param comment 被回复的评论
     */
    public void setReplyedComment(Topic.CommentInfo comment) {
        // A comment missing its nickname or username is logged and ignored, and any earlier reply
        // target is kept.
        if (comment != null && !TextUtils.isEmpty(comment.nickname)
                && !TextUtils.isEmpty(comment.username)) {
            mReplyedComment = comment;
        } else {
            Log.e("TopicCommentDialog", "Replyed commnet can not be null with username and nickname");
        }
    }

    public void setReplyedTopic(long topicId) {
        mTopicId = topicId;
    }

    public interface ICommentViewListener {

        void onCommentSuccess(long id, Topic.CommentInfo comment);

        void onEmojiShow();

        void onEmojiHide();
    }
}

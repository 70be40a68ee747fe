/*
 * Extends the topic detail page with a live comment bar laid over the web view and a feed of push
 * messages into the page. When the user is logged in, tapping the bar opens the comment dialog for
 * the id in the page URL, and each posted comment is also sent as a live message; otherwise login
 * starts. Push messages with content reach the page's receiveMessage handler from view creation
 * until the view is destroyed.
 */
package org.belsaria.pashanhu.topic.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.message.data.MessageRepository;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.components.PushMessage;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.view.TopicCommentDialog;

public class LiveDetailFragment extends TopicDetailFragment {

    private Disposable pushMessageDisposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the parent's root view to be a FrameLayout. Added as a later child,
        // the bar draws above the web content.
        FrameLayout layout = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);

        View commentView = inflater.inflate(R.layout.view_comment_live_detail, layout, false);
        layout.addView(commentView);

        commentView.setOnClickListener(view -> {
            LoginComponentService loginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
            // The login state is checked on each tap, so a login that happens between taps takes
            // effect.
            if (loginService.isLogin()) {

                TopicCommentDialog commentDialog = new TopicCommentDialog(getContext(), false);
                Uri uri = Uri.parse(this.getURL());
                // The id query parameter is parsed as an integer: a URL ending in ?id=42 gives 42,
                // while a missing or non-numeric value makes Integer.valueOf throw.
                int live_id = Integer.valueOf(uri.getQueryParameter("id"));
                commentDialog.setReplyedTopic(live_id);

                commentDialog.setCommentViewListener(new TopicCommentDialog.ICommentViewListener() {

                    // Pull-to-refresh is off while the emoji panel is open and turned back on when
                    // it closes.
                    @Override
                    public void onEmojiShow() {
                        getWebView().setRefreshable(false);
                    }

                    @Override
                    public void onEmojiHide() {
                        getWebView().setRefreshable(true);
                    }

                    @Override
                    public void onCommentSuccess(long topicId, Topic.CommentInfo comment) {
                        // Forwards the posted comment as a live message. Results and errors are
                        // both ignored, and the subscription handle is not kept.
                        MessageRepository.getInstance()
                            .sendMessage(comment.content, topicId, "live")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> { }, error -> { });

                    }
                });
                commentDialog.show();
            } else {
                loginService.login(getContext());
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the parent's setup, so the live page starts with refresh off; onEmojiHide
        // later turns it on.
        this.getWebView().setRefreshable(false);


        // Listens on the app-wide bus for PushMessage events with non-empty content and hands each
        // content string to the page. The page's reply is ignored.
        pushMessageDisposable = RxBus.instance().asFlowable()
            .ofType(PushMessage.class)
            .filter(message -> !TextUtils.isEmpty(message.getContent()))
            .subscribe(message -> {
                // The web view may already be gone when a message arrives, so this check guards
                // the call.
                if (getWebView() != null) {
                    getWebView().call("receiveMessage", message.getContent(), json -> {
                        // do nothing here
                    });
                }
            });
    }

    @Override
    public void onDestroyView() {
        // Disposing before the parent tears down the view stops messages from reaching a destroyed
        // web view. Setting the field to null makes a repeat call do nothing.
        if (pushMessageDisposable != null) {
            pushMessageDisposable.dispose();
            pushMessageDisposable = null;
        }
        super.onDestroyView();
    }
}

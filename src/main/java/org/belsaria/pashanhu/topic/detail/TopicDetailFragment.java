/*
 * Configures a hybrid web page for one topic. It registers the reply and comment bridge handlers
 * that the page calls, and it shows a share action in the toolbar. Both handlers read topic_id
 * from the page URL and open a comment dialog for that topic, optionally bound to a comment passed
 * as JSON. The comment handler also checks login first and returns the posted content to the page
 * through the bridge callback.
 */
package org.belsaria.pashanhu.topic.detail;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.share.JMFShareSDK;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.view.TopicCommentDialog;

public class TopicDetailFragment extends HybridPage {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The reply handler skips the login check, uses the one-argument dialog constructor, and
        // always binds the dialog to the comment parsed from data.
        getWebView().registerHandler("reply", (data, function) -> {
            Topic.CommentInfo comment = JSON.parseObject(data, Topic.CommentInfo.class);

            TopicCommentDialog commentDialog = new TopicCommentDialog(getContext());
            Uri uri = Uri.parse(this.getURL());
            int topicId = Integer.valueOf(uri.getQueryParameter("topic_id"));
            commentDialog.setReplyedTopic(topicId);
            commentDialog.setReplyedComment(comment);
            commentDialog.show();
        });

        // data may be empty; in that case no replied comment is set, and the dialog targets the
        // topic alone.
        getWebView().registerHandler("comment", (data, callback) -> {
            LoginComponentService loginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
            if (loginService.isLogin()) {
                TopicCommentDialog commentDialog = new TopicCommentDialog(getContext(), false);
                Uri uri = Uri.parse(this.getURL());
                // topic_id must be numeric: for ?topic_id=7 the dialog targets topic 7, while a
                // missing or non-numeric value makes Integer.valueOf throw.
                int topicId = Integer.valueOf(uri.getQueryParameter("topic_id"));
                commentDialog.setReplyedTopic(topicId);

                if (!TextUtils.isEmpty(data)) {
                    Topic.CommentInfo comment = JSON.parseObject(data, Topic.CommentInfo.class);
                    commentDialog.setReplyedComment(comment);
                }

                commentDialog.setCommentViewListener(new TopicCommentDialog.ICommentViewListener() {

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
                        // The page receives only the posted content, for example {"content":"hi"},
                        // through the callback passed with this call.
                        JSONObject json = new JSONObject();
                        json.put("content", comment.content);
                        callback.callback(new JsBridgeModule.JSBridgeResponse(json));
                    }
                });
                commentDialog.show();
            } else {
                loginService.login(getContext());
            }
        });

        // Made visible after the parent has built the view and toolbar. Clicks on it are handled
        // in onToolbarMenuSelected.
        getAppBar().getToolbar().getMenu().findItem(R.id.action_share).setVisible(true);
    }

    @Override
    public boolean onToolbarMenuSelected(MenuItem item) {
        boolean consumed;
        int id = item.getItemId();
        // Only the share item is consumed here; every other item goes to HybridPage's handling.
        if (id == R.id.action_share) {
            consumed = true;
            // Shares the URL and title that the web view currently shows, with an empty
            // description and the square launcher icon decoded on each tap.
            JMFShareSDK.shareLink(getActivity(), getWebView().getUrl(),
                getWebView().getTitle(),
                "",
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square));
        } else {
            consumed = super.onToolbarMenuSelected(item);
        }
        return consumed;
    }

}

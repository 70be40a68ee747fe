/*
 * Hybrid web page for a publicity item that registers two JavaScript bridge handlers. "comment"
 * opens a native comment dialog for a logged-in user, or a reply when the page passes a comment as
 * JSON, and returns the posted content through the JS callback. "AttachmentPreview" reads url and
 * filename from the page's JSON and passes them to AttachmentViewer.
 */
package org.belsaria.pashanhu.topic.attachment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.utils.AttachmentViewer;
import org.belsaria.pashanhu.topic.view.TopicCommentDialog;

public class PublicityDetailFragment extends HybridPage {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * 评论功能
         */
        getWebView().registerHandler("comment", (data, jsCallback) -> {
            LoginComponentService loginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
            // A user who is not logged in is sent to the login flow, and the JS callback is never
            // invoked for that request.
            if(loginService.isLogin()) {
                TopicCommentDialog commentDialog = new TopicCommentDialog(getContext(), false);
                // Empty data starts a new top-level comment. Otherwise the data is parsed as the
                // comment being replied to.
                if(!TextUtils.isEmpty(data)) {
                    // 回复某条评论
                    Topic.CommentInfo comment = JSON.parseObject(data, Topic.CommentInfo.class);
                    commentDialog.setReplyedComment(comment);
                }
                commentDialog.setCommentViewListener(new TopicCommentDialog.ICommentViewListener() {
                    @Override
                    public void onEmojiShow() {
                        // Pull-to-refresh on the web view is turned off while the emoji panel is
                        // open and turned back on when it closes.
                        getWebView().setRefreshable(false);
                    }

                    @Override
                    public void onEmojiHide() {
                        getWebView().setRefreshable(true);
                    }

                    @Override
                    public void onCommentSuccess(long topicId, Topic.CommentInfo comment) {
                        // Only the comment's content is sent back to the page, wrapped in a
                        // JSBridgeResponse.
                        JSONObject params = new JSONObject();
                        params.put("content", comment.content);
                        jsCallback.callback(new JsBridgeModule.JSBridgeResponse(params));
                    }
                });
                commentDialog.show();
            } else {
                loginService.login(getContext());
            }
        });

        /**
         * 附件预览
         */
        getWebView().registerHandler("AttachmentPreview", (data, nativeReturnCallback) -> {
            JSONObject params = JSON.parseObject(data);
            // Missing keys give null strings, which are passed to the viewer as they are.
            String url = params.getString("url");
            String filename = params.getString("filename");
            AttachmentViewer.preview(getContext(), url, filename);
        });
    }
}

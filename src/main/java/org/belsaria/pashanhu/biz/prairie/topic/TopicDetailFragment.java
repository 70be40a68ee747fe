/*
 * Topic detail page: a web view showing the topic, with a native comment bar below it. findViews
 * links the comment bar to the topic id taken from the page URL. It also registers a JavaScript
 * bridge handler, so a reply tap in the page prefills "@username" in the comment box. While the
 * comment bar's emoji grid is open, back presses close it, scroll events are not passed on and
 * pull-to-refresh is disabled. A successful comment reloads the web view.
 */
package org.belsaria.pashanhu.biz.prairie.topic;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.OAuthToken;
import org.belsaria.pashanhu.common.hybrid.h5.JMFWebView;
import org.belsaria.pashanhu.common.hybrid.h5.WebViewJavascriptBridge;
import org.belsaria.pashanhu.common.hybrid.page.H5Page;
import org.belsaria.pashanhu.common.utils.FragmentKeyCallback;
import org.belsaria.pashanhu.common.view.CommentView;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.data.Topic;

public class TopicDetailFragment extends H5Page implements ViewTreeObserver.OnScrollChangedListener,
        FragmentKeyCallback, CommentView.ICommentViewListener {

    /**
     * Created in findViews. onResume, onKeyDown and the listener callbacks all dereference it, so
     * findViews must run before any of them.
     */
    private CommentView mCommentView;

    public static TopicDetailFragment newInstance(String url, boolean isStandAlone) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(url, isStandAlone);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContainer() {
        LayoutInflater layoutInflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; findViews later looks up the web view and comment view inside
        // this container.
        return layoutInflater.inflate(R.layout.layout_topic_detail, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        mCommentView.refreshBtnState();
        // The cookie step runs only when the stored login state is LOGIN_VALID.
        if (AppConfig.getOAuth().getLoginState() == OAuthToken.LOGIN_VALID) {
            OAuthToken.setLocalCookie();
        }
    }

    @Override
    protected void findViews() {
        // The console views come from the root view, while the web view and comment bar come from
        // the container built by createContainer.
        mConsoleView = getRootView().findViewById(R.id.layout_webview_console);
        mConsoleTextView = (TextView) getRootView().findViewById(R.id.tv_webview_console);

        mWebview = (JMFWebView) getContainer().findViewById(R.id.webview);
        mCommentView = (CommentView) getContainer().findViewById(R.id.comment_view);
        mCommentView.setCommentViewListener(this)
                .setAutoHide(false)
                .setTargetTopic(Uri.parse(getURL()).getQueryParameter("topic_id"));

        mWebview.init(getActivity());
        mWebview.registerHandler("reply", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                // The page sends JSON such as {"username":"u1"}, which puts "@u1" into the comment
                // box.
                String username = JSON.parseObject(data).getString("username");
                mCommentView.setCommentEditText("@" + username);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and only while the emoji grid is visible; every other
        // case returns false so normal key handling continues.
        boolean isConsumEvent = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCommentView.getEmojiGridVisibility() == View.VISIBLE) {
                mCommentView.hideEmojiGrid();
                isConsumEvent = true;
            }
        }

        return isConsumEvent;
    }

    @Override
    public void onScrollChanged() {
        // An INVISIBLE grid also blocks forwarding, because only GONE lets the base scroll
        // handling run.
        if (mCommentView.getEmojiGridVisibility() == View.GONE) {
            super.onScrollChanged();
        }
    }

    @Override
    public void onEmojiShow() {
        // Pull-to-refresh stays disabled while the emoji grid is shown, and onEmojiHide turns it
        // back on.
        mRefreshLayout.setEnabled(false);
    }

    @Override
    public void onEmojiHide() {
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void onCommentSuccess(Topic.CommentInfo comment) {
        mWebview.refresh();
    }
}

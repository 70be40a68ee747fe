/*
 * Shows a live topic as a hybrid web page with pull-to-refresh turned off. Live messages posted on
 * an Otto event bus are forwarded into the page by calling its receiveMessage handler.
 */
package org.belsaria.pashanhu.biz.topic.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;

import org.belsaria.pashanhu.common.hybrid.HybridPage;

public class LiveDetailFragment extends HybridPage {

    public static String TAG = LiveDetailFragment.class.getSimpleName();

    public static LiveDetailFragment newInstance(String url, boolean displayToolbar) {
        LiveDetailFragment f = new LiveDetailFragment();
        f.setArguments(url, displayToolbar);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        getWebView().setRefreshable(false);
    }

    @Subscribe
    public void receiveMessage(ReceiveLiveMessageEvent e) {
        // Null events and events with empty content are ignored, so the page is never called with
        // nothing to show.
        if (e != null && !TextUtils.isEmpty(e.content)) {
            Log.d(TAG, "LiveDetailFragment.receiveMessage:" + e.content);
            updateMessage(e.content);
        }
    }

    private void updateMessage(String message) {
        // The web view may not exist yet, or may already be gone, when an event arrives; the
        // message is then dropped. The reply callback does nothing.
        if (getWebView() != null) {
            getWebView().call("receiveMessage", message, s -> {

            });
        }
    }

    public static class ReceiveLiveMessageEvent {
        public String content;

        public ReceiveLiveMessageEvent(String content) {
            this.content = content;
        }
    }
}

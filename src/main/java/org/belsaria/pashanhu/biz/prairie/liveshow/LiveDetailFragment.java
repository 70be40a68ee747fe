/*
 * Web page fragment that relays messages from the Otto event bus into the page's JavaScript. A
 * posted ReceiveLiveMessageEvent reaches receiveMessage, which drops empty content and calls
 * updateMessage. updateMessage invokes the page's receiveMessage handler through the JavaScript
 * bridge and only logs whatever reply comes back. Pull-to-refresh is switched off, and scroll
 * changes are ignored.
 */
package org.belsaria.pashanhu.biz.prairie.liveshow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Subscribe;

import org.belsaria.pashanhu.common.hybrid.h5.WebViewJavascriptBridge;
import org.belsaria.pashanhu.common.hybrid.page.H5Page;

public class LiveDetailFragment extends H5Page {

    public static String TAG = LiveDetailFragment.class.getSimpleName();

    public static LiveDetailFragment newInstance(String url, boolean canGoBack) {
        LiveDetailFragment fragment = new LiveDetailFragment();
        fragment.setArguments(url, canGoBack);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();

        // Runs after super.init(), and the null check skips pages where mRefreshLayout is not set.
        if(mRefreshLayout!=null){
            mRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Left empty so the superclass's scroll handling does not run for this page.
     */
    @Override
    public void onScrollChanged() {

    }

    public static class ReceiveLiveMessageEvent {
        public String content;

        public ReceiveLiveMessageEvent(String content) {
            this.content = content;
        }
    }

    @Subscribe
    public void receiveMessage(ReceiveLiveMessageEvent event) {
        // Null events and null or empty content are dropped, so the page never receives an empty
        // message.
        if (event != null && !TextUtils.isEmpty(event.content)) {
            Log.d(TAG, "LiveDetailFragment.receiveMessage:" + event.content);
            updateMessage(event.content);
        }
    }

    private void updateMessage(String message) {
        // Does nothing when the WebView does not exist yet, and the message is not kept for later.
        if (mWebview != null) {
            // The callback has one overload per reply type, and each one only logs the reply.
            mWebview.callHandler("receiveMessage", message, new WebViewJavascriptBridge.WVJBResponseCallback() {
                @Override
                public void callback(String data) {
                    Log.d(TAG, "string|" + data);
                }

                @Override
                public void callback(int data) {
                    Log.d(TAG, "int|" + data);
                }

                @Override
                public void callback(boolean data) {
                    Log.d(TAG, "boolean|" + data);
                }
            });
        }
    }

}

/*
 * Connects a WebView page and native code in both directions. The constructor enables JavaScript,
 * exposes this object to the page as _WebViewJavascriptBridge, and installs a WebViewClient and a
 * chrome client that pass page events on to the optional HybridWebView.Callback. Messages from the
 * page arrive in _handleMessageFromJs, either as answers to an earlier callHandler, matched by
 * callback id, or as calls that run on the UI thread in a registered handler or the default one.
 * Outgoing messages are turned into JSON and run in the page through loadUrl, also on the UI
 * thread.
 */
package org.belsaria.pashanhu.common.hybrid.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.belsaria.pashanhu.hybrid.view.HodorWebChromeClient;

/**
 * The JS bridge of the plain {@link HybridWebView}: the page calls native handlers through
 * {@code _WebViewJavascriptBridge._handleMessageFromJs}, native code answers and calls page handlers
 * through {@code JSBridge._handleMessageFromNative} (the protocol of hybrid.bridge.JsBridge).
 */
public class WebViewJavascriptBridge {
    private static final String TAG = "WebViewJavascriptBridge";

    public interface WVJBHandler {
        /**
         * jsCallback is null when the page sent no callbackId, so a handler must check it before
         * replying.
         */
        void handle(String data, WVJBResponseCallback jsCallback);
    }

    /** A reply to the other side; callers override the kinds they use. */
    public static abstract class WVJBResponseCallback {
        /**
         * The empty bodies let a subclass override only the overloads it uses; a value passed to
         * an overload that was not overridden is silently dropped.
         */
        public void callback(String data) {
        }

        public void callback(boolean data) {
        }

        public void callback(int data) {
        }
    }

    public interface WebResourceInterceptor {
        WebResourceResponse intercept(WebView view, String url);
    }

    private final Activity mContext;
    private final WebView mWebView;
    private final WVJBHandler mDefaultHandler;
    /**
     * Synchronized because JavascriptInterface methods run on a WebView background thread while
     * native code registers handlers and calls the page from the UI thread.
     */
    private final Map<String, WVJBHandler> mHandlers = Collections.synchronizedMap(new HashMap<>());
    /**
     * An entry is removed when the page answers it; a call the page never answers stays in the
     * map.
     */
    private final Map<String, WVJBResponseCallback> mResponseCallbacks =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Incremented before use, so the first callback id is "java_cb_1".
     */
    private long mUniqueId;
    private WebResourceInterceptor mInterceptor;
    private HybridWebView.Callback mCallback;
    private HodorWebChromeClient mChromeClient;

    public WebViewJavascriptBridge(Activity context, WebView webView, WVJBHandler defaultHandler) {
        mContext = context;
        mWebView = webView;
        mDefaultHandler = defaultHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = mInterceptor == null ? null : mInterceptor.intercept(view, url);
                // A null from the interceptor, or no interceptor at all, falls back to the
                // WebView's normal loading.
                return response != null ? response : super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mCallback != null) {
                    mCallback.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mCallback != null) {
                    mCallback.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no callback this returns false, and the WebView loads the URL itself.
                return mCallback != null && mCallback.shouldOverrideUrlLoading(view, url);
            }
        });
        // The chrome client of the Hodor web view also serves <input type="file"> pickers.
        mChromeClient = new HodorWebChromeClient(context) {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (mCallback != null) {
                    mCallback.onConsole(consoleMessage.message());
                }
                // Still calls super so the chrome client's own console handling runs too.
                return super.onConsoleMessage(consoleMessage);
            }
        };
        webView.setWebChromeClient(mChromeClient);
    }

    /**
     * Hands a file picked for the page back to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting activity's onActivityResult, otherwise the page's file
        // chooser never gets its result.
        mChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, WVJBResponseCallback responseCallback) {
        Map<String, Object> message = new HashMap<>();
        message.put("data", data);
        message.put("handlerName", handlerName);
        if (responseCallback != null) {
            String callbackId = "java_cb_" + (++mUniqueId);
            // The callback waits here under its id until the page sends a message whose responseId
            // equals it.
            mResponseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        dispatchMessage(message);
    }

    public void setWebResourceInterceptor(WebResourceInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void setWebViewCallback(HybridWebView.Callback callback) {
        mCallback = callback;
    }

    @JavascriptInterface
    public void _handleMessageFromJs(final String data, String responseId, String responseData,
            final String callbackId, String handlerName) {
        // Runs on a WebView thread. A non-null responseId marks an answer to an earlier native
        // call; anything else is a call into native code.
        if (responseId != null) {
            // remove, so each callback runs at most once and unknown or repeated ids are ignored;
            // the callback runs on this WebView thread, not the UI thread.
            WVJBResponseCallback callback = mResponseCallbacks.remove(responseId);
            if (callback != null) {
                callback.callback(responseData);
            }
            return;
        }
        // A null handlerName goes to the default handler; an unregistered name gives null, which
        // is logged and dropped with no reply, even when the page sent a callbackId.
        final WVJBHandler handler = handlerName == null ? mDefaultHandler : mHandlers.get(handlerName);
        // Each overload sends its value as responseData, so the JSON keeps its type: string,
        // boolean or number.
        final WVJBResponseCallback reply = callbackId == null ? null : new WVJBResponseCallback() {
            @Override
            public void callback(String value) {
                respond(callbackId, value);
            }

            @Override
            public void callback(boolean value) {
                respond(callbackId, value);
            }

            @Override
            public void callback(int value) {
                respond(callbackId, value);
            }
        };
        if (handler == null) {
            Log.e(TAG, "No handler for " + handlerName);
            return;
        }
        // Handlers run on the UI thread, so they may touch views and the WebView directly.
        mContext.runOnUiThread(() -> handler.handle(data, reply));
    }

    private void respond(String callbackId, Object value) {
        Map<String, Object> message = new HashMap<>();
        message.put("responseId", callbackId);
        message.put("responseData", value);
        dispatchMessage(message);
    }

    private void dispatchMessage(Map<String, Object> message) {
        // The JSON is placed inside a single-quoted JavaScript string, so backslashes are doubled
        // first, before the later replacements add backslashes of their own, then quotes and line
        // breaks are escaped; e.g. {"data":"it's"} becomes {"data":"it\'s"}.
        String json = new org.json.JSONObject(message).toString()
                .replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        final String script = "javascript:JSBridge._handleMessageFromNative('" + json + "');";
        // loadUrl must run on the UI thread, and respond can be reached from _handleMessageFromJs
        // on a WebView thread, so the script is always posted.
        mContext.runOnUiThread(() -> mWebView.loadUrl(script));
    }
}

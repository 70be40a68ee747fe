/*
 * WebView subclass that sets up the JavaScript bridge and fans page events out to listeners.
 * setup() configures the WebSettings, removes three named JavaScript interfaces, installs its own
 * view client, chrome client and download listener, and creates a JsBridge with the default module
 * and a "checkJsApi" handler. The protected on* methods forward each page event to every callback
 * in loadCallbacks. The context must be an Activity, because setup() casts it to one for the
 * chrome client and the bridge.
 */
package org.belsaria.pashanhu.hybrid.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

import org.belsaria.pashanhu.hybrid.bridge.DefaultModule;
import org.belsaria.pashanhu.hybrid.bridge.JsBridge;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.hybrid.proxy.ResourceProxy;
import org.belsaria.pashanhu.hybrid.utils.VersionCompatHelper;
import org.belsaria.pashanhu.hybrid.utils.WebViewCompatUtils;

public class HodorWebView extends WebView {

    private JsBridge mBridge;
    private HodorWebViewClient mWebViewClient;
    /**
     * Holds the last HodorWebChromeClient installed; onActivityResult forwards to it.
     */
    private HodorWebChromeClient mWebChromeClient;
    /**
     * The callback installed through setLoadCallback; it is also a member of loadCallbacks.
     */
    private HodorLoadCallback loadCallback;
    /**
     * Created lazily by the first addLoadCallback call; while it is null, events are ignored.
     */
    private Set<HodorLoadCallback> loadCallbacks;

    public HodorWebView(Context context) {
        super(context);
        setup();
    }

    public HodorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public HodorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HodorWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        setupWebSettings(getSettings());
        // Removes any JavaScript objects registered under these names, so page scripts cannot
        // reach them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        if (mWebViewClient == null) {
            mWebViewClient = new HodorWebViewClient();
        }
        setWebViewClient(mWebViewClient);

        // Throws ClassCastException if the view was created with a non-Activity context.
        setWebChromeClient(new HodorWebChromeClient((Activity)getContext()));
        setDownloadListener(getDownloadListener());

        mBridge = new JsBridge((Activity)getContext(), this);
        mBridge.registerModule(DefaultModule.class);

        // 注册HodorWebView关注的部分方法
        mBridge.registerHandler("checkJsApi", new JsBridge.WVJBHandler() {
            @Override
            public void handle(String params, JsBridge.NativeReturnCallback callback) {
                // Expects params like {"apiList":["a","b"]} and replies with each name mapped to
                // whether the bridge has it registered, e.g. {"a":true,"b":false}. Unparseable or
                // missing params, or an empty list, produce an error response with code -2.
                JSONObject paramsObject = JSON.parseObject(params);
                JSONArray apiList = paramsObject == null ? null
                        : paramsObject.getJSONArray("apiList");

                if (apiList != null && apiList.size() > 0) {
                    JSONObject result = new JSONObject();
                    for (int i = 0; i < apiList.size(); i++) {
                        String api = apiList.getString(i);
                        result.put(api, mBridge.hasRegistered(api));
                    }

                    callback.callback(new JsBridgeModule.JSBridgeResponse(result));
                } else {
                    callback.callback(new JsBridgeModule.JSBridgeResponse(
                            -2,
                            "需要 apiList 参数，类型为字符串数组",
                            null));
                }

            }
        });
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any client is installed, but only a HodorWebChromeClient replaces the field. With any
        // other client, onActivityResult still reaches the previous HodorWebChromeClient.
        if (client instanceof HodorWebChromeClient) {
            this.mWebChromeClient = (HodorWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    protected void setupWebSettings(WebSettings ws) {
        ws.setAppCacheEnabled(true);
        WebViewCompatUtils.enableJavaScriptForWebView(getContext(), ws);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        // File access stays on, but from JellyBean on, scripts in file: pages may not read other
        // files or other origins.
        if (VersionCompatHelper.hasJellyBean()) {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }

        ws.setDomStorageEnabled(true);
        // cache
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        // The app cache is capped at 8 MB and stored in the app's private cache directory.
        ws.setAppCachePath("/data/data/" + getContext().getPackageName() + "/cache");
        ws.setAllowFileAccess(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);


        // Since API 21, use compatibility mode for mixed content.
        if (VersionCompatHelper.hasLollipop()) {
            // From API 21 on, an https page may load some http sub-resources under the platform's
            // compatibility mode.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void registerBridgeModule(Class<? extends JsBridgeModule> moduleClass) {
        mBridge.registerModule(moduleClass);
    }

    public void loadScript(String jsBody) {
        // From KitKat on, the script is evaluated and its result is logged. On older versions,
        // jsBody is passed to loadUrl, so it must then be a "javascript:" URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(jsBody, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.v("bridge-eval", s);
                }
            });

        } else {
            // 当前Webview不支持 evaluateJavascript，使用URL Scheme的方法执行js
            loadUrl(jsBody);
        }
    }

    public void setUserAgent(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    public void call(String name, String data, JsBridge.JSReturnCallback callback) {
        mBridge.callHandler(name, data, callback);
    }

    public void registerHandler(String name, JsBridge.WVJBHandler handler) {
        mBridge.registerHandler(name, handler);
    }

    public void removeAllHandlers() {
        mBridge.removeAllHandlers();
    }

    public void refresh() {
        loadUrl("javascript:window.location.reload(true)");
    }

    /**
     * Replaces only the callback previously set through this method; callbacks added with
     * addLoadCallback stay. Passing null removes the previous one and adds nothing.
     */
    public void setLoadCallback(HodorLoadCallback loadCallback) {
        if (this.loadCallback != null && loadCallbacks != null) {
            loadCallbacks.remove(this.loadCallback);
        }
        this.loadCallback = loadCallback;
        if (loadCallback != null) {
            addLoadCallback(loadCallback);
        }
    }

    /**
     * A HashSet is used, so adding the same instance twice has no effect and the notification
     * order is not defined.
     */
    protected void addLoadCallback(HodorLoadCallback loadCallback) {
        if (loadCallbacks == null) {
            loadCallbacks = new HashSet<>();
        }

        loadCallbacks.add(loadCallback);
    }

    protected void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if (loadCallbacks != null) {
            for (HodorLoadCallback loadCallback : loadCallbacks) {
                loadCallback.onPageStarted(webView, url, bitmap);
            }
        }
    }

    protected void onPageFinished(WebView webView, String url) {
        if (loadCallbacks != null) {
            for (HodorLoadCallback loadCallback : loadCallbacks) {
                loadCallback.onPageFinished(webView, url);
            }
        }
    }

    /**
     * Returns true if any callback does. The OR short-circuits, so once one callback returns true,
     * the remaining callbacks are not asked.
     */
    protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean shouldOverride = false;
        if (loadCallbacks != null) {
            for (HodorLoadCallback loadCallback : loadCallbacks) {
                shouldOverride = shouldOverride || loadCallback.shouldOverrideUrlLoading(webView, url);
            }
        }
        return shouldOverride;
    }

    protected void onProgressChanged(WebView webView, int progress) {
        if (loadCallbacks != null) {
            for (HodorLoadCallback loadCallback : loadCallbacks) {
                loadCallback.onProgressChanged(webView, progress);
            }
        }
    }

    protected void onPageError(WebView webView, String url, String description) {
        if (loadCallbacks != null) {
            for (HodorLoadCallback loadCallback : loadCallbacks) {
                loadCallback.onPageError(webView, url, description);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Lets the last installed HodorWebChromeClient handle results of activities it started.
        mWebChromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    public void onPageActive() {
        // Calls the JavaScript handler with empty data and no return callback.
        call("onPageActive", "", null);
    }

    public void onPageInActive() {
        call("onPageInactive", "", null);
    }

    protected DownloadListener getDownloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to an external app through an ACTION_VIEW intent. NEW_TASK
                // is set because getContext() is used to start it, and if no app can handle the
                // URL, the exception is only printed.
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                i.setData(uri);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    protected void setResourceProxy(ResourceProxy resourceProxy) {
        // The proxy is stored on the view client created in setup().
        mWebViewClient.setResourceProxy(resourceProxy);
    }
}

/*
 * Abstract WebView that handles JavaScript messaging through a WebViewJavascriptBridge. A subclass
 * calls setJavascriptBridge with its Activity, which creates the bridge with a default handler
 * that only logs incoming data. It then calls the subclass's registerBehaviors to add named
 * handlers. setCallback, callHandler, registerHandler and setResourceInterceptor forward to the
 * bridge, which stays null until setJavascriptBridge runs. Link downloads, content-URI path lookup
 * and session-cookie seeding are separate helpers.
 */
package org.belsaria.pashanhu.common.hybrid.h5;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.List;

public abstract class HybridWebView extends WebView {

    private static final String TAG = HybridWebView.class.getSimpleName();
    private WebViewJavascriptBridge bridge;

    public HybridWebView(Context context) {
        super(context);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The bridge is assigned before registerBehaviors, so registerHandler calls made there reach
     * it.
     */
    protected void setJavascriptBridge(Activity activity) {
        bridge = new WebViewJavascriptBridge(activity, this, new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.v(TAG, data);
            }
        });
        registerBehaviors();
    }

    public void enableDownload() {
        // Each download the page starts is handed to the system DownloadManager with its default
        // destination. User agent, mime type and length are not passed on.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    abstract protected void registerBehaviors();

    public void refresh() {
        // The reload runs inside the page as a javascript: URL, forcing a reload of the current
        // location.
        this.loadUrl("javascript:window.location.reload(true)");
    }

    public void setCallback(Callback callback) {
        bridge.setWebViewCallback(callback);
    }

    /**
     * Queries the DATA column of the content URI and returns the first row's value. The cursor is
     * closed even when getColumnIndexOrThrow throws for a missing column. An empty result makes
     * getString throw rather than return null.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index
                    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void callHandler(String json, String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
        bridge.callHandler(json, data, responseCallback);
    }

    public void registerHandler(String handlerName, WebViewJavascriptBridge.WVJBHandler handler) {
        bridge.registerHandler(handlerName, handler);
    }

    public void setResourceInterceptor(WebViewJavascriptBridge.WebResourceInterceptor interceptor) {
        bridge.setWebResourceInterceptor(interceptor);
    }

    /**
     * Acts only when the URL has no cookies yet. It then sets only entries containing "sessionid".
     * For example, ["sessionid=abc", "csrftoken=x"] sets just the first, and a URL that already
     * has cookies is left alone.
     */
    public void setLocalCookie(String url, List<String> cookies) {
        // Before Lollipop, CookieSyncManager must exist before CookieManager is used, and sync
        // writes the new cookies to storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String oldCookies = cookieManager.getCookie(url);
        if (TextUtils.isEmpty(oldCookies)) {
            cookieManager.setAcceptCookie(true);
            for (String cookie : cookies) {
                if (cookie.contains("sessionid")) {
                    cookieManager.setCookie(url, cookie);
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    public WebViewJavascriptBridge getBridge() {
        return bridge;
    }

    /**
     * Receives console and page events from the bridge once registered through setCallback.
     */
    public interface Callback {
        void onConsole(String message);

        void onPageStarted(WebView url, String sourceID, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView webView, String url);
    }
}

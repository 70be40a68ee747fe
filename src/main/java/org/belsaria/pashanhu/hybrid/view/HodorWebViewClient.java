package org.belsaria.pashanhu.hybrid.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.belsaria.pashanhu.hybrid.proxy.ResourceProxy;

/**
 * HodorWebViewClient holds the webview delegate methods.
 */
public class HodorWebViewClient extends WebViewClient {

    private static final String TAG = HodorWebViewClient.class.getSimpleName();

    private ResourceProxy mProxy;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.v(TAG, "onPageStarted: " + url);

        if (view instanceof HodorWebView) {
            ((HodorWebView) view).onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (view instanceof HodorWebView) {
            // Main-frame errors are already reported through the legacy callback that super invokes;
            // otherwise only an error for the page's own URL is reported as a page error, and
            // failures of other requests loaded by the page are not forwarded.
            if (!request.isForMainFrame() && request.getUrl().toString().equals (view.getUrl())) {
                ((HodorWebView) view).onPageError(view, request.getUrl().toString(),
                        error.getDescription().toString());
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (view instanceof HodorWebView) {
            ((HodorWebView) view).onPageError(view, failingUrl, description);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("bridge", "onPageFinished");
        if (view instanceof HodorWebView) {
            ((HodorWebView) view).onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL equal to the current or original page URL goes to the default handling, so only
        // navigation to a different URL reaches HodorWebView's own override check.
        boolean isOtherUrl = !(url.equals(view.getUrl()) || url.equals(view.getOriginalUrl()));
        if (isOtherUrl) {
            if (view instanceof HodorWebView) {
                return ((HodorWebView) view).shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse resp = interceptRequest(view, request.getUrl().toString());
        if (resp == null) {
            resp = super.shouldInterceptRequest(view, request);
        }
        return resp;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse resp = interceptRequest(view, url);
        if (resp == null) {
            resp = super.shouldInterceptRequest(view, url);
        }
        return resp;
    }

    /**
     * Returns null when no proxy is set or when the proxy returns null for this URL.
     */
    private WebResourceResponse interceptRequest(WebView view, String url) {
        WebResourceResponse resp = null;
        if (mProxy != null) {
            resp = mProxy.handle(view, url);
        }
        return resp;
    }

    /**
     * Passing null turns interception off.
     */
    protected void setResourceProxy(ResourceProxy proxy) {
        mProxy = proxy;
    }

}

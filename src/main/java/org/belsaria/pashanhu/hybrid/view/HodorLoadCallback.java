/*
 * Listener for HodorWebView page events; the shouldOverrideUrlLoading results of all registered
 * listeners are OR-ed together.
 */
package org.belsaria.pashanhu.hybrid.view;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface HodorLoadCallback {

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onPageError(WebView view, String url, String description);

    void onProgressChanged(WebView view, int progress);

    void onConsole(String message);
}

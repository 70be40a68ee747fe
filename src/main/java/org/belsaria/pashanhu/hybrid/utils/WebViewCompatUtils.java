package org.belsaria.pashanhu.hybrid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;

/**
 * Web view settings that need care across platform versions.
 */
public class WebViewCompatUtils {

    /**
     * Turns JavaScript on, lets scripts open windows, and keeps the page at its own scale.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void enableJavaScriptForWebView(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}

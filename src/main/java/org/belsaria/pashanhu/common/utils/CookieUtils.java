/*
 * Both overloads turn on cookie acceptance, set the cookies for the domain, then flush so the
 * store is written to persistent storage.
 */
package org.belsaria.pashanhu.common.utils;

import android.webkit.CookieManager;

import java.util.Map;

/**
 * Writes cookies into the WebView cookie store, so H5 pages of the given domain send them.
 */
public class CookieUtils {

    public static void setCookie(String domain, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(domain, cookie);
        cookieManager.flush();
    }

    public static void setCookie(String domain, Map<String, String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            // Each entry is set as its own name=value string, e.g. {"a":"1"} sets a=1. With an
            // empty map, only the flush runs.
            cookieManager.setCookie(domain, entry.getKey() + "=" + entry.getValue());
        }
        cookieManager.flush();
    }
}

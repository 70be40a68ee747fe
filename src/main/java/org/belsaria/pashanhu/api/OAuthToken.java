/*
 * Keeps the signed-in session: access and refresh tokens, expiry in epoch seconds, username and
 * server cookies, stored in Hawk under fixed keys. load() fills an instance from storage,
 * getLoginState() classifies it, save() writes the fields that are set, and clear() erases both
 * storage and WebView cookies. setLocalCookie() reads from Hawk directly, not from an instance, so
 * tokens reach the WebView only after save() has run.
 */
package org.belsaria.pashanhu.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.orhanobut.hawk.Hawk;

import java.util.Date;
import java.util.List;

import org.belsaria.pashanhu.JMFApplication;
import org.belsaria.pashanhu.config.AppConfig;

public class OAuthToken {
    public static final int UNLOGIN = 0;
    public static final int LOGIN_VALID = 1;
    public static final int LOGIN_EXPIRED = 2;

    /**
     * Seconds since the epoch; getLoginState compares it with the current milliseconds divided by
     * 1000. A value of 0 means not set.
     */
    public long expired;
    public String refresh;
    public String access;
    public String username;
    public List<String> cookies;


    @Override
    public String toString() {
        return "Data{" +
                "expired=" + expired +
                ", refresh='" + refresh + '\'' +
                ", access='" + access + '\'' +
                ", username='" + username + '\'' +
                '}';
    }

    /**
     * Storage is read only when a username key exists; otherwise the fields keep their values and
     * the same instance is returned.
     */
    public OAuthToken load() {
        if (Hawk.contains("username")) {
            this.access = Hawk.get("access_token");
            this.refresh = Hawk.get("refresh_token");
            this.expired = (Long) Hawk.get("expired");
            this.username = Hawk.get("username");
            this.cookies = Hawk.get("cookies");
        } else {
            Log.e("OAuthToken", "have not signed in");
        }
        return this;
    }

    public int getLoginState() {
        // Any missing piece counts as signed out even if the rest is present, for example valid
        // tokens with an empty cookie list.
        if (TextUtils.isEmpty(this.access) || TextUtils.isEmpty(this.refresh) || this.cookies == null || this.cookies.size() <= 0 || this.expired == 0) {
            return UNLOGIN;
        } else {
            long current = new Date().getTime() / 1000;
            // The test is strictly greater, so expired=1000 is still valid at second 1000 and
            // expired at 1001.
            if (current > this.expired) {
                return LOGIN_EXPIRED;
            } else {
                return LOGIN_VALID;
            }
        }
    }

    public void clear() {
        // The three unread counters are deleted together with the session keys, so none of them
        // remain for whoever signs in next.
        for (String key : new String[] {"access_token", "refresh_token", "expired", "cookies", "username", "unread_count", "unread_inbox_count", "unread_system_count"}) {
            Hawk.delete(key);
        }
        this.access = null;
        this.refresh = null;
        this.expired = 0;
        this.username = null;
        this.cookies = null;
        clearCookies(JMFApplication.getInstance());
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        // From LOLLIPOP_MR1 on, CookieManager can remove and flush on its own. Earlier versions
        // need CookieSyncManager around the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("ClearCookies", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            // A null callback skips the completion notice; flush then writes the removal to
            // storage.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("ClearCookies", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public String getAccessToken() {
        return access;
    }

    public String getRefreshToken() {
        return this.refresh;
    }

    /**
     * Each field is written only when set, so save() never erases a stored value; a token set to
     * null keeps its old stored copy until clear() runs.
     */
    public void save() {
        if (!TextUtils.isEmpty(this.access)) {
            Hawk.put("access_token", this.access);
        }

        if (!TextUtils.isEmpty(this.refresh)) {
            Hawk.put("refresh_token", this.refresh);
        }

        if (this.cookies != null) {
            Hawk.put("cookies", this.cookies);
        }

        if (this.expired != 0) {
            Hawk.put("expired", this.expired);
        }

        if (!TextUtils.isEmpty(this.username)) {
            Hawk.put("username", this.username);
        }
    }

    public static void setLocalCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(JMFApplication.getInstance());
        }

        String domain = AppConfig.getDomainWithScheme();
        List<String> cookies = Hawk.get("cookies");

        CookieManager cookieManager = CookieManager.getInstance();
        String defaultCacheCookies = cookieManager.getCookie(domain);

        // Seeding runs only while the WebView holds no cookie for the domain; any existing cookie,
        // even a stale one, blocks every write below.
        if (TextUtils.isEmpty(defaultCacheCookies)) {
            cookieManager.setAcceptCookie(true);
            if (cookies != null) {
                for (String cookie : cookies) {
                    // Of the stored server cookies, only those whose text contains sessionid are
                    // copied.
                    if (cookie.contains("sessionid")) {
                        cookieManager.setCookie(domain, cookie);
                    }
                }
            }


            String access = Hawk.get("access_token");
            if (!TextUtils.isEmpty(access)) {
                cookieManager.setCookie(domain, "access=" + access);
            }

            String refresh = Hawk.get("refresh_token");
            if (!TextUtils.isEmpty(refresh)) {
                cookieManager.setCookie(domain, "refresh=" + refresh);
            }

            String userName = Hawk.get("username");
            if (!TextUtils.isEmpty(userName)) {
                cookieManager.setCookie(domain, "username=" + userName);
            }

            // Before LOLLIPOP, changes reach storage only through CookieSyncManager, which was
            // created at the top of this method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            }
        }
    }
}

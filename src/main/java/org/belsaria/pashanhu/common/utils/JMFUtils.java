/*
 * Static string and URL helpers. They parse a JSON object into a map with Gson, normalize, check
 * and match URLs, and wrap paths with the environment's scheme and domain. They also build
 * redirect links, join words, and append an image resize query sized to the screen.
 */
package org.belsaria.pashanhu.common.utils;

import android.net.Uri;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.ycz.zrouter.utils.ZRouteUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.config.AppConfig;

public class JMFUtils {

    public static Map<String, Object> json2Map(String json) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic HashMap type so Gson builds a map rather than an
        // arbitrary object; nested objects and numbers come back as whatever Gson picks for Object
        // values.
        return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public static String ensureTrailingSlash(String url) {
        // Collapses any run of trailing slashes to one or adds one, e.g. "a//" becomes "a/" and
        // "a" becomes "a/".
        return url.endsWith("/") ? url.replaceAll("[/]+$", "/") : url + "/";
    }

    public static boolean isLocalURL(String url) {
        return url != null && url.startsWith("local://");
    }

    public static boolean validateURL(String url) {
        if (AppConfig.isDebug()) return true;
        if (isLocalURL(url)) return true;
        String regex = "^((https|http)?:\\/\\/)?[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)";
        return url.matches(regex);
    }

    private static boolean isRelativeURL(Uri uri) {
        return uri.isRelative() && !AppConfig.canAccept(uri);
    }

    public static String wrapURL(String url) {
        return ZRouteUtils.wrapURL(url, JMFEnvironment.getScheme(), JMFEnvironment.getDomain());
    }

    /**
     * 相对比较, 不考虑 query
     *
     * @param url, any string
     * @param pattern, url pattern
     * @return true or false
     */
    public static boolean matchURL(String url, String pattern) {
        // Drops the query and replaces the fragment with an empty one before matching, so
        // "…/x?y=1" is compared as "…/x". String.matches requires the whole string to match the
        // pattern.
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        String target = builder.clearQuery().fragment("").toString();
        // The pattern is the regular expression here and the stripped URL is the input.
        return target.matches(pattern);
    }

    public static String createRedirect(String redirect, String redirectURL) {
        String url = "";
        // The encoded target is appended after "?", so the wrapped redirect URL is expected to
        // have no query of its own; e.g. "a b" is encoded as "a%20b".
        url += wrapURL(redirect);
        url += "?redirect=" + Uri.encode(redirectURL);
        return url;
    }

    public static String arrayJoin(List<String> array) {
        StringBuilder result = new StringBuilder();
        if (array == null || array.isEmpty()) return "";
        for (String item : array) {
            // Each item is followed by a space, so ["a","b"] gives "a b " with a trailing space.
            result.append(item).append(" ");
        }
        return result.toString();
    }

    private static String limitImageUrl(String originUrl, int width, int height, int quality) {
        StringBuilder url = new StringBuilder(originUrl);
        // Appends a query of its own, so originUrl is expected to carry none. For 540 and 80 it
        // adds "?x-oss-process=image/resize,w_540,h_540,m_fill,limit_0/format,jpg/quality,Q_80".
        url.append("?x-oss-process=")
                .append("image/resize,")
                .append("w_").append(width).append(',')
                .append("h_").append(height).append(',')
                .append("m_fill,limit_0/")
                .append("format,jpg/")
                .append("quality,Q_").append(quality);
        return url.toString();
    }

    public static String getTimeAgo(long time) {
        return TimeUtil.getTimeAgo(time);
    }

    public static String limitTopicListImageUrl(String originUrl) {
        DisplayMetrics metrics = Globals.getDisplayMetrics();
        // Square thumbnail half the screen width, e.g. 1080 px wide gives 540×540 at quality 80.
        int width = metrics.widthPixels / 2;
        return limitImageUrl(originUrl, width, width, 80);
    }

}

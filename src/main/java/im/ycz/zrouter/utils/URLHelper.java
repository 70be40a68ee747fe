package im.ycz.zrouter.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL工具
 */
public class URLHelper {

    /**
     * 补全相对链接: "/app/a.html" 和 "app/a.html" 加上默认scheme和域名, "//host/a.html" 和
     * "host/a.html" (host为默认域名) 加上默认scheme. 带scheme的链接原样返回.
     */
    public static String wrapIfNeeded(String url, String scheme, String domain) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The domain is checked before the scheme, since "localhost:8080/a" parses with scheme
        // "localhost".
        if (url.equals(domain) || url.startsWith(domain + "/")) {
            return scheme + "://" + url;
        }
        if (url.startsWith("//")) {
            return scheme + ":" + url;
        }
        if (Uri.parse(url).getScheme() != null) {
            return url;
        }
        if (url.startsWith("/")) {
            return scheme + "://" + domain + url;
        }
        return scheme + "://" + domain + "/" + url;
    }

    /**
     * 本地链接 local://
     */
    public static boolean isLocalURL(String url) {
        return url != null && url.startsWith("local://");
    }
}

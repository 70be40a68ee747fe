package im.ycz.zrouter.utils;

/**
 * 路由工具
 */
public class ZRouteUtils {

    /**
     * Same rule as {@link URLHelper#wrapIfNeeded(String, String, String)}.
     */
    public static String wrapURL(String url, String scheme, String domain) {
        return URLHelper.wrapIfNeeded(url, scheme, domain);
    }
}

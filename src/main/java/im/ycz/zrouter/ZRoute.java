/*
 * Maps a regex URL rule to a target class and tests requests against that rule. The class is
 * either given directly or named in the route table and loaded on demand.
 */
package im.ycz.zrouter;

import android.net.Uri;
import android.util.Log;

/**
 * 路由: URL规则 → 目标页面(Activity, Fragment 或 {@link ZRouteHandler})
 *
 * URL规则是正则表达式; "#"之前的部分匹配请求的clean URL, 有"#"时其后的部分还要匹配请求的fragment.
 */
public class ZRoute {

    private String name;
    private String url;
    private Class<?> target;
    private String targetName;

    public ZRoute(String url, Class<?> target) {
        this(url, target, null);
    }

    public ZRoute(String url, Class<?> target, String name) {
        this.url = url;
        this.target = target;
        this.name = name;
    }

    /**
     * Route from the route table: the target class is loaded by name when first needed.
     */
    ZRoute(String name, String url, String targetName) {
        this.name = name;
        this.url = url;
        this.targetName = targetName;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        return url;
    }

    public Uri getURI() {
        return url == null ? null : Uri.parse(url);
    }

    /**
     * 目标类, 找不到时为null
     */
    public Class<?> getTarget() {
        // A name that fails to load leaves target null, so each later call tries again and logs
        // again.
        if (target == null && targetName != null) {
            try {
                target = Class.forName(targetName);
            } catch (ClassNotFoundException e) {
                Log.e("ZRoute", "route target not found: " + targetName);
            }
        }
        return target;
    }

    boolean matches(ZRequest request) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        int hash = url.indexOf('#');
        if (hash < 0) {
            return request.getCleanURL().matches(url);
        }
        String fragment = request.getFragment();
        return request.getCleanURL().matches(url.substring(0, hash))
                && fragment != null && fragment.matches(url.substring(hash + 1));
    }
}

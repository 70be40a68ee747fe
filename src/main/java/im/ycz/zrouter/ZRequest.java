/*
 * Holds one routing request: the starting Context and a URL that interceptors may replace. Each
 * getter parses the URL again on every call.
 */
package im.ycz.zrouter;

import android.content.Context;
import android.net.Uri;

/**
 * 路由请求: 发起的Context和请求的URL
 */
public class ZRequest {

    private Context context;
    private String url;

    public ZRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public Context getContext() {
        return context;
    }

    public String getURL() {
        return url;
    }

    /**
     * 拦截器可以改写请求的URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 不带query和fragment的URL
     */
    public String getCleanURL() {
        return Uri.parse(url).buildUpon().clearQuery().fragment(null).build().toString();
    }

    /**
     * query参数, 没有时为null
     */
    public String getParam(String key) {
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
    }

    public String getFragment() {
        return Uri.parse(url).getFragment();
    }
}

/*
 * Decides, for each WebView resource request, whether to answer from local files or let the
 * network load it. handle() first serves "local" scheme URLs straight from their path, but only
 * when that path lies inside the resource directory. Otherwise it serves a file from the resource
 * directory when the subclass's shouldIntercept(Uri) accepts the URI and the path ends in a listed
 * static-file extension. Subclasses supply that URI filter and the directory through the two
 * abstract methods. A null result from handle() tells the WebView to load normally.
 */
package org.belsaria.pashanhu.hybrid.proxy;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 资源代理，为WebView加载资源页面时拦截并使用本地资源
 */
public abstract class ResourceProxy {

    private static final String TAG = "ResourceProxy";

    /**
     * Matched against the URI path only, so a query string does not affect it. The match is
     * case-sensitive: "/static/app.js" matches, while "/api/data" and "/logo.PNG" do not.
     */
    public static final String REGEX_INTERRUPT_MIME =
            ".*[.](css|js|javascript|png|jpeg|jpg|ico|html|htm|woff2|woff|ttf|svg|eot|otf)$";

    /**
     * 根据uri判断是否需要拦截
     *
     * 例如希望对特定域名下的资源进行拦截使用如下代码：
     * <code>
     *     uri.getHost().equals("a.b.example");
     * </code>
     *
     * @param uri 带判断的地址
     * @return 是否拦截
     */
    public abstract boolean shouldIntercept(Uri uri);

    /**
     * 获取本地文件存放的目录
     * @return 本地文件存放的目录
     */
    public abstract File getResourceDirectory();


    // 是否拦截请求, 保证url是合法的URL
    private boolean shouldIntercept(String url) {
        // An empty URL is never intercepted. The url must be non-null, since isEmpty() is called
        // on it.
        if (!url.isEmpty()) {
            // 有些图片的url是offline的http开头,但是没有host的。需要去掉
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return uri != null && !TextUtils.isEmpty(uri.getHost()) && shouldIntercept(uri);
        }

        return false;
    }

    /**
     * 处理一次请求
     */
    public WebResourceResponse handle(WebView webView, String url) {
        // local://*
        Uri uri = Uri.parse(url);
        File resourceRoot = getResourceDirectory();
        // A "local" URL is answered from the file named by its path, but only when a resource root
        // exists and the canonical path stays inside it.
        if (uri.getScheme().equals("local") && resourceRoot != null
                && isInsideDirectory(resourceRoot, new File(uri.getPath()))) {
            try {
                FileInputStream imageInputStream = new FileInputStream(uri.getPath());
                // The MIME type is left empty for local files.
                return new WebResourceResponse("", "UTF-8", imageInputStream);
            } catch (FileNotFoundException e) {
                // A missing local file falls through to the interception check below instead of
                // failing the request.
                e.printStackTrace();
            }
        }

        // Both the subclass host filter and the extension regex must pass before the cache is
        // consulted.
        if (shouldIntercept(url) && uri.getPath().matches(REGEX_INTERRUPT_MIME)) {
            // 疑似可能需要的资源
            FileInputStream localFileStream = hitCache(getResourceDirectory(), uri.getPath());
            if (localFileStream != null) { // 命中，构造webResourceResponse
                Log.v(TAG, "[Hit]" + uri.toString());

                // The MIME type comes from the URL's extension; it is an empty string if no
                // extension is found.
                String mime = getMimeType(url);
                return new WebResourceResponse(mime, "UTF-8", localFileStream);

            } else {
                Log.v(TAG, "[Online] Uri=" + uri.toString());
            }
        }

        // Returning null lets the WebView fetch the resource over the network.
        return null;
    }

    /**
     * When the extension is not known to MimeTypeMap, the lookup returns null and that null is
     * what the caller receives.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = "";
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    private FileInputStream hitCache(File resouceRoot, String path) {
        File resFile = new File(resouceRoot, path);
        // This rejects paths such as /../../x that resolve outside the root. When the root is
        // null, the containment check is skipped.
        if (resouceRoot != null && !isInsideDirectory(resouceRoot, resFile)) {
            return null;
        }
        if (resFile.exists()) {
            try {
                return new FileInputStream(resFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before comparing. A separator is appended
     * to the base so that root /data/res accepts /data/res/a.js but not /data/res2/a.js. The root
     * itself also counts as inside.
     */
    public static boolean isInsideDirectory(File root, File file) {
        try {
            String base = root.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            // If a path cannot be resolved, it is treated as outside the root.
            return false;
        }
    }
}

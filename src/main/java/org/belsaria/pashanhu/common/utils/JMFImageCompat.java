/*
 * Builds image urls: it appends resize, format and quality parameters for thumbnails, and prefixes
 * relative paths with the API domain.
 */
package org.belsaria.pashanhu.common.utils;

import android.net.Uri;

import org.belsaria.pashanhu.JMFEnvironment;

public class JMFImageCompat {
    public static String getThumbnailAvatar(String url) {
        // 40dp becomes pixels, so the requested thumbnail matches the on-screen size at the
        // device's density.
        int photoSize = ViewUtil.dp2px(40);
        return getResizedImageUrl(url, photoSize, photoSize, 80);
    }

    public static String getResizedImageUrl(String url, int width, int height, int quality) {
        // The parameters start with '?', so the url is expected to carry no query string of its
        // own.
        return new StringBuilder(url)
                .append("?x-oss-process=")
                .append("image/resize,w_").append(width)
                .append(",h_").append(height)
                .append(",m_fill,limit_0")
                .append("/format,jpg")
                .append("/quality,Q_").append(quality)
                .toString();
    }

    public static String getCompatibleImageUrl(String url) {
        // A relative path such as "/img/a.png" gets the API domain and scheme in front of it;
        // absolute urls are returned unchanged.
        if (Uri.parse(url).isRelative()) {
            return JMFEnvironment.getApiDomainWithScheme() + url;
        } else {
            return url;
        }
    }
}

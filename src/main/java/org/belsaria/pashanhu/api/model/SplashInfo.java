/*
 * Describes a splash image that is valid between startTime and endTime, with an optional link.
 * Equality and hashing use imgUrl, startTime, endTime and link, so a cached image path never
 * affects them.
 */
package org.belsaria.pashanhu.api.model;

public class SplashInfo {

    public String imgUrl;
    public long startTime;
    public long endTime;
    public String link;

    public String cachedImage;// 如果图片被缓存，则有图

    public SplashInfo() {
    }

    /**
     * The url argument is stored in imgUrl, and cachedImage stays null until set elsewhere.
     */
    public SplashInfo(String url, long startTime, long endTime, String link) {
        this.imgUrl = url;
        this.startTime = startTime;
        this.endTime = endTime;
        this.link = link;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain SplashInfo.
        if (o == null || getClass() != o.getClass()) return false;

        SplashInfo that = (SplashInfo) o;

        if (startTime != that.startTime) return false;
        if (endTime != that.endTime) return false;
        // imgUrl and link may be null here and in hashCode.
        if (imgUrl != null ? !imgUrl.equals(that.imgUrl) : that.imgUrl != null) return false;
        return link != null ? link.equals(that.link) : that.link == null;
    }

    @Override
    public int hashCode() {
        int result = imgUrl != null ? imgUrl.hashCode() : 0;
        // Folds each long into an int by xoring its high and low halves: startTime 4294967297
        // (2^32 + 1) gives 4294967296, which casts to 0.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }
}

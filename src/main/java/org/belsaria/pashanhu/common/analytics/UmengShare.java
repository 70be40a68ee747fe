package org.belsaria.pashanhu.common.analytics;

import android.app.Activity;

import org.belsaria.pashanhu.share.JMFShareSDK;

/**
 * Older entry point for sharing a page; it goes through the share SDK's link dialog, with no
 * description and no thumbnail.
 */
public class UmengShare {
    public static void shareUrl(Activity activity, String title, String link) {
        JMFShareSDK.shareLink(activity, link, title, "", null);
    }
}

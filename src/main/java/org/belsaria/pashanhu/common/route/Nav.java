/*
 * Static helpers for older callers. Each hands the URL to the zrouter Nav for the given context
 * and returns its boolean result unchanged.
 */
package org.belsaria.pashanhu.common.route;

import android.content.Context;

/**
 * Older callers' entry to {@link im.ycz.zrouter.Nav}.
 */
public class Nav {

    public static boolean open(Context context, String url) {
        return im.ycz.zrouter.Nav.from(context).to(url);
    }

    public static boolean open(Context context, String url, boolean inApp) {
        return im.ycz.zrouter.Nav.from(context).to(url, inApp);
    }
}

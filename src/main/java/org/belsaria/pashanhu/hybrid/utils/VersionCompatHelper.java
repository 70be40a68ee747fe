package org.belsaria.pashanhu.hybrid.utils;

import android.os.Build;

/**
 * Platform version checks used by the web view setup.
 */
public class VersionCompatHelper {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

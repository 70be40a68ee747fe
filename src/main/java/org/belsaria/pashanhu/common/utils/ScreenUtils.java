package org.belsaria.pashanhu.common.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return ViewUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ViewUtil.getScreenHeight(context);
    }
}

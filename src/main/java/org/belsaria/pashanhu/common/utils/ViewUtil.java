package org.belsaria.pashanhu.common.utils;

import android.content.Context;

import org.belsaria.pashanhu.uikit.utils.ScreenUtil;

public class ViewUtil {

    public static int dp2px(float dp) {
        return ScreenUtil.dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtil.getStatusBarHeight(context);
    }
}

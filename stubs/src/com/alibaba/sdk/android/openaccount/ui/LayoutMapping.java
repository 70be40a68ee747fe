/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Layouts the app puts in place of the SDK widgets' own.
 */
public class LayoutMapping {

    private static final Map<Class<?>, Integer> sLayouts = new HashMap<>();

    public static void put(Class<?> widget, int layoutRes) {
        sLayouts.put(widget, layoutRes);
    }

    /**
     * @return the app's layout for the widget, or null
     */
    public static Integer get(Class<?> widget) {
        return sLayouts.get(widget);
    }
}

/*
 * Sends caught errors to analytics through MobclickAgent as custom events keyed by an error code.
 * The Throwable form packs the message and the printed stack trace into a parameter map, and the
 * String form passes the message as the event label.
 */
package org.belsaria.pashanhu.common.crash;

import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.belsaria.pashanhu.Globals;

/**
 * Report caught exceptions as analytics events
 */
public class CrashReporter {

    public static void onError(String errorCode, Throwable caught) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("message", caught.getMessage());
            params.put("trace", getStackTraceString(caught));
            MobclickAgent.onEvent(Globals.getApplication(), errorCode, params);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static void onError(String errorCode, String message) {
        MobclickAgent.onEvent(Globals.getApplication(), errorCode, message);
    }

    /**
     * Null gives null; otherwise the full printStackTrace output, causes included, is captured
     * into one string.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }

}

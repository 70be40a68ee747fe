/*
 * Turns a timestamp into a short Chinese relative-time label, or a month/day date once the
 * timestamp is at least a day old.
 */
package org.belsaria.pashanhu.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        // Values below 1000000000000 are scaled by 1000; for example, 1500000000 becomes
        // 1500000000000.
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = Calendar.getInstance().getTimeInMillis();
        // A future or non-positive time gives null, so callers must handle a missing label.
        if (time > now || time <= 0) {
            return null;
        }

        String timeText;
        long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            timeText = "刚刚";
        } else if (diff < 2 * MINUTE_MILLIS) {
            timeText = "1分钟前";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division rounds down, so a diff of 49.9 minutes shows 49 minutes.
            timeText = diff / MINUTE_MILLIS + "分钟前";
        } else if (diff < 90 * MINUTE_MILLIS) {
            timeText = "1小时前";
        } else if (diff < 24 * HOUR_MILLIS) {
            // For example, a diff of 150 minutes shows 2 hours.
            timeText = diff / HOUR_MILLIS + "小时前";
        } else {
            // From a diff of 24 hours up, the date is shown without a year, so timestamps from
            // different years can look the same.
            String pattern = "MM/dd";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            timeText = sdf.format(new Date(time));
        }

        return timeText;
    }


}

/*
 * Logs a named custom event to Crashlytics Answers, copying the parameter map in as event
 * attributes. It then writes the event name and the whole map to logcat.
 */
package org.belsaria.pashanhu.common.analysis;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

public class JMFTracker {
    public static void trackEvent(String eventName, Map<String, Object> parameters) {
        CustomEvent event = new CustomEvent(eventName);
        // A null map still sends the event, just with no attributes.
        if (parameters != null) {
            for(Map.Entry<String, Object> entry: parameters.entrySet()) {
                // Only String and Number values become attributes. Values of any other type, and
                // null values, are dropped, though the log line below still prints them.
                if (entry.getValue() instanceof String) {
                    event.putCustomAttribute(entry.getKey(), (String)entry.getValue());
                }
                if (entry.getValue() instanceof Number) {
                    event.putCustomAttribute(entry.getKey(), (Number)entry.getValue());
                }
            }
        }
        Answers.getInstance().logCustom(event);
        Log.d("JMFTracker", "track event: " + eventName + ", " + parameters);
    }
}

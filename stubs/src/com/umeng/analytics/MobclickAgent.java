// Stand-in for the Umeng analytics SDK (not served by any registry). It sends nothing: it keeps
// the configuration it was started with and the last events in memory, so a run can see what the
// app reported.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final int MAX_EVENTS = 100;
    private static final LinkedList<Event> EVENTS = new LinkedList<>();
    private static UMAnalyticsConfig config;

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public final String appKey;
        public final String channelId;
        public final EScenarioType scenarioType;
        public final boolean crashCatch;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType scenarioType,
                boolean crashCatch) {
            this.appKey = appKey;
            this.channelId = channelId;
            this.scenarioType = scenarioType;
            this.crashCatch = crashCatch;
        }
    }

    /** One reported event: its id, attributes (empty if none), label and numeric value (0 if none). */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final String label;
        public final int value;

        Event(String id, Map<String, String> attributes, String label, int value) {
            this.id = id;
            this.attributes = attributes == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(attributes));
            this.label = label;
            this.value = value;
        }
    }

    public static synchronized void startWithConfigure(UMAnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
    }

    public static synchronized UMAnalyticsConfig getConfig() {
        return config;
    }

    public static void onEvent(Context context, String eventId) {
        record(new Event(eventId, null, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(new Event(eventId, null, label, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record(new Event(eventId, attributes, null, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        record(new Event(eventId, attributes, null, value));
    }

    /** The last events, oldest first. */
    /** A page shown; kept as an event named "onResume" with the page's class as label. */
    public static void onResume(Context context) {
        record(new Event("onResume", null, context.getClass().getName(), 0));
    }

    /** A page left; kept as an event named "onPause" with the page's class as label. */
    public static void onPause(Context context) {
        record(new Event("onPause", null, context.getClass().getName(), 0));
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    private static synchronized void record(Event event) {
        EVENTS.add(event);
        if (EVENTS.size() > MAX_EVENTS) {
            EVENTS.removeFirst();
        }
    }
}

// Stand-in for the Crashlytics Answers kit (not served by any registry): logCustom() keeps the
// last events in memory instead of sending them.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final int MAX_EVENTS = 100;
    private static final Answers INSTANCE = new Answers();

    private final LinkedList<CustomEvent> events = new LinkedList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
    }

    /** The last logged events, oldest first. */
    public synchronized List<CustomEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}

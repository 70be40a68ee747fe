/*
 * Wraps the Otto Bus as one lazily created shared instance and keeps a list of weak references to
 * every observer registered through it. register adds an object only if it is not already tracked.
 * unregister drops its entry. clear unregisters each observer that is still reachable and then
 * empties the list. register and unregister lock on the instance, but clear does not.
 */
package org.belsaria.pashanhu.common.bus;

import android.util.Log;

import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton event bus that keeps weak references to its registered observers.
 */
public class JMFBus extends Bus {

    private static JMFBus singleton;

    /**
     * Builds the instance on first call; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static JMFBus get() {
        if (singleton == null) {
            synchronized (JMFBus.class) {
                if (singleton == null) {
                    singleton = new JMFBus();
                }
            }
        }
        return singleton;
    }

    private List<WeakReference<Object>> events = new ArrayList<>();

    @Override
    public synchronized void register(Object object) {

        // Registering the same instance again only logs, so super.register runs once per tracked
        // object.
        if (getWeakRef(object) != null) {
            Log.v("JMFBus", "Observer has been registered");
        } else {
            super.register(object);
            events.add(new WeakReference<>(object));
        }
    }

    private WeakReference<Object> getWeakRef(Object object) {
        WeakReference<Object> weakRef = null;
        for (WeakReference<Object> item : events) {
            Object itemInstance = item.get();
            // Matching uses identity (==), not equals, so two equal but distinct observers get
            // separate entries.
            if (itemInstance == object) {
                weakRef = item;
                break;
            }
        }
        return weakRef;
    }

    @Override
    public synchronized void unregister(Object object) {
        // The bus is told to unregister before the tracking list is checked, whether or not the
        // object was tracked.
        super.unregister(object);
        if (events != null) {
            WeakReference<Object> weakItem = getWeakRef(object);
            if (weakItem != null) {
                events.remove(weakItem);
            }
        }
    }

    public void clear() {
        if (events != null) {
            Iterator<WeakReference<Object>> iter = events.iterator();
            while (iter.hasNext()) {
                // Entries whose observer has already been collected return null and are skipped,
                // since nothing is left to unregister.
                Object obj = iter.next().get();
                if (obj != null) {
                    super.unregister(obj);
                }
            }
            events.clear();
        }
    }

}

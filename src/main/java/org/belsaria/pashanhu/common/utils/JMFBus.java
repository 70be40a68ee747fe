package org.belsaria.pashanhu.common.utils;

/**
 * The older name of the app's event bus: get() hands out the one common.bus.JMFBus, so events
 * posted under either name reach the same subscribers.
 */
public class JMFBus {

    public static org.belsaria.pashanhu.common.bus.JMFBus get() {
        return org.belsaria.pashanhu.common.bus.JMFBus.get();
    }
}

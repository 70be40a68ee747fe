package org.belsaria.pashanhu.common.hybrid.entity;

/**
 * Event posted on JMFBus for H5 pages; every {@code JMFWebView} passes it to its page as
 * {@code onEventReceived} with the JSON {"name": ...}.
 */
public class Broadcast {
    private String name;

    public Broadcast(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

package org.belsaria.pashanhu.common.utils;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * Process-wide event bus on RxJava 2. Events reach the subscribers present when they are sent, on
 * the sender's thread.
 */
public class RxBus {

    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    private RxBus() {
    }

    public static RxBus instance() {
        return Holder.INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Flowable<Object> asFlowable() {
        return bus;
    }

    private static class Holder {
        private static final RxBus INSTANCE = new RxBus();
    }
}

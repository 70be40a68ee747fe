package org.belsaria.pashanhu.common.ui.framework.mvp.schedulers;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;

/**
 * Allow providing different types of {@link io.reactivex.Scheduler}s.
 */
public interface BaseSchedulerProvider {

    /**
     * Implementations must return a non-null scheduler from each method.
     */
    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler ui();
}

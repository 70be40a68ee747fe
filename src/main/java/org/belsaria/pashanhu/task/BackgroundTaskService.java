/*
 * Runs posted BackgroundTask objects from an RxBus subscription that lives as long as the service.
 * postTask queues tasks in a static list until onCreate subscribes. onCreate then swaps the list
 * for null under the class lock and replays the queued tasks, after which postTask sends to the
 * bus directly. onDestroy drops the subscription and restores an empty list, so later posts queue
 * again.
 */
package org.belsaria.pashanhu.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.common.utils.RxBus;

public class BackgroundTaskService extends Service {
    // startService() creates the service later on the main thread, so a task posted right after
    // it would reach a bus nobody listens to yet; such tasks wait here until onCreate.
    private static List<BackgroundTask> sPendingTasks = new ArrayList<>();

    private Disposable mTaskDisposable;

    /**
     * Locks on the class, like the swaps in onCreate and onDestroy, so a task cannot land in a
     * list that has just been taken for replay. A null list means a subscriber is in place.
     */
    public static synchronized void postTask(@Nullable BackgroundTask task) {
        if (sPendingTasks != null) {
            sPendingTasks.add(task);
            return;
        }
        RxBus.instance().send(task);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subscribes before draining the queue so the replayed tasks below reach a listener. A
        // task that throws is only logged, so one failure does not end the subscription.
        mTaskDisposable = RxBus.instance().asFlowable().filter(obj -> obj instanceof BackgroundTask)
                .map(obj -> (BackgroundTask) obj)
                .subscribe(task -> {
                    try {
                        task.execute();
                    } catch (Exception e) {
                        Log.e("BackgroundTaskService", "Background task failed", e);
                    }
                }, err -> {});
        List<BackgroundTask> pending;
        synchronized (BackgroundTaskService.class) {
            pending = sPendingTasks;
            sPendingTasks = null;
        }
        if (pending != null) {
            for (BackgroundTask task : pending) {
                RxBus.instance().send(task);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Ending the subscription stops this instance from executing tasks sent to the bus
        // afterward.
        if (mTaskDisposable != null) {
            mTaskDisposable.dispose();
            mTaskDisposable = null;
        }
        // Tasks posted from now on wait for the next onCreate again.
        synchronized (BackgroundTaskService.class) {
            if (sPendingTasks == null) {
                sPendingTasks = new ArrayList<>();
            }
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

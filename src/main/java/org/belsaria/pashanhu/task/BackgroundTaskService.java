package org.belsaria.pashanhu.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.belsaria.pashanhu.common.utils.RxBus;

public class BackgroundTaskService extends Service {
    /**
     * Posts on the shared bus, and every running instance of this service picks it up.
     */
    public static void postTask(@Nullable BackgroundTask task) {
        RxBus.instance().send(task);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only BackgroundTask items get through. Other bus events are ignored, and each task runs
        // on the thread the bus delivers it on.
        RxBus.instance().asFlowable().filter(obj -> obj instanceof BackgroundTask)
                .map(obj -> (BackgroundTask) obj)
                .subscribe(task -> task.execute(), err -> {});
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

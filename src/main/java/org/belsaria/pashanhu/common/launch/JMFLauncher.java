package org.belsaria.pashanhu.common.launch;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.belsaria.pashanhu.common.log.JMFLog;

/**
 * Runs named start-up tasks. A task runs at once on the calling thread unless it is deferred:
 * then it is posted to the main thread, after the current start-up work or after a delay.
 */
public class JMFLauncher {

  private static final Handler sHandler = new Handler(Looper.getMainLooper());

  private final Application application;

  public JMFLauncher(Application application) {
    this.application = application;
  }

  public void execute(String name, Task task) {
    execute(name, task, true);
  }

  /**
   * @param immediately false posts the task to the main thread instead of running it now
   */
  public void execute(String name, Task task, boolean immediately) {
    if (immediately) {
      run(name, task);
    } else {
      sHandler.post(() -> run(name, task));
    }
  }

  public void execute(String name, Task task, long delayMs) {
    sHandler.postDelayed(() -> run(name, task), delayMs);
  }

  private void run(String name, Task task) {
    long start = SystemClock.uptimeMillis();
    task.run(application);
    JMFLog.d("launch task " + name + " done in " + (SystemClock.uptimeMillis() - start) + " ms");
  }

  public interface Task {
    void run(Application application);
  }
}

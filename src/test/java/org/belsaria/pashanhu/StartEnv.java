package org.belsaria.pashanhu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.belsaria.pashanhu.standin.BackendStandIn;

/**
 * What the start-up tests share: the backend stand-in and waiting for the app's background work.
 */
final class StartEnv {

  private StartEnv() {
  }

  /** Other test runs on this machine may hold the port for a while. */
  static BackendStandIn startServer() {
    long end = System.currentTimeMillis() + 60000;
    while (true) {
      try {
        return BackendStandIn.start(18443);
      } catch (IllegalStateException e) {
        if (System.currentTimeMillis() > end) {
          throw e;
        }
        try {
          Thread.sleep(500);
        } catch (InterruptedException ie) {
          throw e;
        }
      }
    }
  }

  /** Runs the main looper until the app's background work has made the condition true. */
  static void waitUntil(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 15000;
    try {
      while (!condition.call()) {
        if (System.currentTimeMillis() > end) {
          throw new AssertionError("timed out");
        }
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
      }
    } catch (AssertionError e) {
      throw e;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static <T> T await(Observable<T> observable) {
    AtomicReference<T> value = new AtomicReference<>();
    AtomicReference<Throwable> error = new AtomicReference<>();
    boolean[] done = {false};
    observable.subscribe(value::set, e -> {
      error.set(e);
      done[0] = true;
    }, () -> done[0] = true);
    waitUntil(() -> done[0]);
    if (error.get() != null) {
      throw new AssertionError(error.get());
    }
    return value.get();
  }
}

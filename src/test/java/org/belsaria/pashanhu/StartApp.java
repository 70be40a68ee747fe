package org.belsaria.pashanhu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.belsaria.pashanhu.standin.BackendStandIn;
import org.belsaria.pashanhu.task.BackgroundTaskService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user does (launcher screen, then home) in the testing environment against
 * the backend stand-in, and prints what home shows. Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class StartApp {

  @Test
  public void start() {
    Application app = RuntimeEnvironment.getApplication();
    BackendStandIn server = StartEnv.startServer();
    try {
      shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE);
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      assertNotNull(launch);
      System.out.println("== " + app.getPackageName() + ": application " + app.getClass().getName()
          + ", launching " + launch.getComponent().getClassName() + ", API "
          + JMFEnvironment.getApiDomainWithScheme());
      Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
      Intent service = shadowOf(app).getNextStartedService();
      if (service != null) {
        Robolectric.buildService(BackgroundTaskService.class, service).create();
      }
      StartEnv.waitUntil(splash::isFinishing);
      Intent home = shadowOf(splash).getNextStartedActivity();
      System.out.println("== next: " + home.getComponent().getClassName());
      HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("== title: " + activity.getTitle());
      print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    } finally {
      server.stop();
    }
  }

  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    if (view.getId() > 0) {
      try {
        line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (Resources.NotFoundException e) {
        line.append(" #").append(view.getId());
      }
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}

/*
 * Prints an app run instead of asserting much. It grants storage permissions, resolves the
 * launcher intent from the package manager, starts the splash, creates the background service if
 * one was requested, and waits for the splash to finish. It then starts home from the intent the
 * splash queued and prints home's title, its selected tab and its visible view tree. Given a url
 * system property, it routes the link and follows each activity the previous one started until
 * none is queued. It then prints the last page's fragments and views.
 */
package org.belsaria.pashanhu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.common.ui.fragment.BaseFragment;
import org.belsaria.pashanhu.task.BackgroundTaskService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user does (launcher screen, then home) in the testing environment against
 * the backend stand-in, and prints what home shows. Run with {@code mvn -q test -Dtest=StartApp};
 * with {@code -Durl=<link>} it then opens the link as the app does and prints the page it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class StartApp {

  @Rule
  public final AppTestEnv env = new AppTestEnv();

  @Test
  public void start() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    // The launcher intent comes from the manifest's launcher entry; it is null when none is
    // declared.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertNotNull(launch);
    System.out.println("== " + app.getPackageName() + ": application " + app.getClass().getName()
        + ", launching " + launch.getComponent().getClassName() + ", API "
        + JMFEnvironment.getApiDomainWithScheme());
    Activity splash = env.start(SplashActivity.class, launch).get();
    Intent service = shadowOf(app).getNextStartedService();
    // The service is created only if the splash asked for one.
    if (service != null) {
      Robolectric.buildService(BackgroundTaskService.class, service).create();
    }
    AppTestEnv.waitUntil(splash::isFinishing);
    Intent home = shadowOf(splash).getNextStartedActivity();
    System.out.println("== next: " + home.getComponent().getClassName());
    // Robolectric does not launch activities from startActivity, so home is started by hand with
    // the queued intent.
    HomeActivity activity = env.start(HomeActivity.class, home).get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("== title: " + activity.getTitle());
    TabLayout tabs = activity.findViewById(R.id.tablayout);
    // Each tab's custom view holds its label in R.id.text.
    TextView selected = tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.text);
    System.out.println("== selected tab: " + selected.getText());
    print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    String url = System.getProperty("url");
    // An empty property is treated the same as no property.
    if (url != null && !url.isEmpty()) {
      Nav.from(activity).to(url);
      // The walk starts at home, because Nav started the router from there.
      Activity page = activity;
      // The router's activity routes the link and starts the page that serves it.
      for (Intent next = shadowOf(page).getNextStartedActivity(); next != null;
          next = shadowOf(page).getNextStartedActivity()) {
        System.out.println("== " + url + " -> " + next.getComponent().getClassName());
        page = env.start(
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
        shadowOf(Looper.getMainLooper()).idle();
      }
      // Lists every fragment held by the last page, adding the URL for BaseFragment pages.
      for (Fragment fragment : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
        System.out.println("== page: " + fragment.getClass().getName() + (fragment instanceof BaseFragment
            ? " " + ((BaseFragment) fragment).getURL() : ""));
      }
      print(page.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }
  }

  /**
   * Prints one indented line per visible view, depth first; an invisible or gone view is skipped
   * together with its whole subtree.
   */
  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    // Only positive ids are named; View.NO_ID is -1 and is skipped.
    if (view.getId() > 0) {
      try {
        line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (Resources.NotFoundException e) {
        // Ids with no resource entry, such as generated ones, fall back to the raw number.
        line.append(" #").append(view.getId());
      }
    }
    // Text is quoted only when non-empty, which keeps empty labels off the line.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        // Each level of nesting adds two spaces to the indent.
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}

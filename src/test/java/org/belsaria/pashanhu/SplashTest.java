/*
 * Exercises the launcher screen against AppTestEnv's server. On the first start, the splash asks
 * BackgroundTaskService to fetch the boot image config. The service stores that config in Hawk
 * under "config_splash_screen" as JSON with a path to the downloaded image, and a later start
 * reads that entry to show the image before home. Robolectric does not run started services by
 * itself, so launchAndSync creates the requested service and waits for the cache entry.
 * startedSoFar drains the application's queue of started activities, so later checks see only
 * intents started after it.
 */
package org.belsaria.pashanhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.ZRouteActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.api.model.SplashInfo;
import org.belsaria.pashanhu.task.BackgroundTaskService;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher screen fetches the boot image, caches it, and shows it on the next start
 * before home; a tap on an image with a link opens home and then the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class SplashTest {

  private final Application app = RuntimeEnvironment.getApplication();
  @Rule
  public final AppTestEnv env = new AppTestEnv();

  /**
   * Storage permissions are granted before each test because the splash asks for them; the last
   * test denies them again to take the other path.
   */
  @Before
  public void setUp() {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  @Test
  public void fetchesAndCachesTheBootImage_thenShowsItOnTheNextStartBeforeHome() {
    // The server takes times in seconds, so the window opens a minute ago and closes in an hour,
    // which makes the image current.
    long now = System.currentTimeMillis() / 1000;
    env.server.setSplash(env.server.baseUrl() + "/static/splash.png", now - 60, now + 3600, "");

    SplashActivity first = launchAndSync();

    assertNotNull(env.server.lastRequest("/api2/config/bootAnimation"));
    // Hawk holds the config as a JSON string, which is parsed back into SplashInfo to get the
    // cached file's path.
    SplashInfo cached = JSON.parseObject(Hawk.<String>get("config_splash_screen"), SplashInfo.class);
    assertTrue(new File(cached.cachedImage).length() > 0);
    // Nothing was cached yet when the first start looked: it went straight home.
    assertEquals(HomeActivity.class.getName(), nextStarted(first).getComponent().getClassName());

    // This second start finds the cache entry written during the first.
    SplashActivity second = env.start(SplashActivity.class, null).get();
    // Home opens from the delay's thread, which finishes the splash right after starting it.
    AppTestEnv.waitUntil(() -> shadowOf(second).peekNextStartedActivity() != null && second.isFinishing());
    assertEquals(HomeActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    assertTrue(second.isFinishing());
  }

  @Test
  public void withALink_aTapOpensHomeAndThenTheLink() {
    long now = System.currentTimeMillis() / 1000;
    env.server.setSplash(env.server.baseUrl() + "/static/splash.png", now - 60, now + 3600,
        "/app/index.html#/home");
    launchAndSync();
    // Drains the intents from the first launch, so index 0 below is the second launch's home.
    startedSoFar();

    SplashActivity splash = env.start(SplashActivity.class, null).get();
    View image = splash.findViewById(R.id.iv_splash);
    // The click listener is set only once the image is shown, which happens asynchronously.
    AppTestEnv.waitUntil(image::hasOnClickListeners);
    image.performClick();

    // The list is oldest first, so home comes before the link.
    List<Intent> started = startedSoFar();
    assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
    Intent link = started.get(1);
    assertEquals(ZRouteActivity.class.getName(), link.getComponent().getClassName());
    assertEquals("https://localhost/app/index.html?titlebar=overlay#/home",
        link.getDataString());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void aWithdrawnBootImage_isDroppedFromTheCache() {
    long now = System.currentTimeMillis() / 1000;
    env.server.setSplash(env.server.baseUrl() + "/static/splash.png", now - 60, now + 3600, "");
    launchAndSync();

    // With a null image URL the server withdraws the boot image, and the next start's fetch
    // removes the cache entry.
    env.server.setSplash(null, 0, 0, null);
    env.start(SplashActivity.class, null);
    AppTestEnv.waitUntil(() -> !Hawk.contains("config_splash_screen"));
    // Discards the home intent from that start so it cannot be mistaken for the next one.
    startedSoFar();

    SplashActivity next = env.start(SplashActivity.class, null).get();
    AppTestEnv.waitUntil(next::isFinishing);
    assertEquals(HomeActivity.class.getName(), nextStarted(next).getComponent().getClassName());
  }

  @Test
  public void withTheStoragePermissionDenied_itGoesStraightHome() {
    shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    SplashActivity splash = env.start(SplashActivity.class, null).get();
    // The permission request goes through a headless fragment tagged "RxPermissions"; denial
    // results are fed straight into its callback.
    Fragment request = splash.getSupportFragmentManager().findFragmentByTag("RxPermissions");
    request.onRequestPermissionsResult(42, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED,
        PackageManager.PERMISSION_DENIED});

    assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  /** Starts the launcher screen, and as the system creates the service it asked for. */
  private SplashActivity launchAndSync() {
    SplashActivity splash = env.start(SplashActivity.class, null).get();
    // Takes the service intent the splash queued; the class check makes sure the right service is
    // created.
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(BackgroundTaskService.class.getName(), service.getComponent().getClassName());
    // Creating the service is what runs the fetch; without it the cache entry never appears and
    // the wait below keeps polling.
    Robolectric.buildService(BackgroundTaskService.class, service).create();
    AppTestEnv.waitUntil(() -> Hawk.contains("config_splash_screen"));
    return splash;
  }

  /** The activities started since the last call, oldest first. */
  private List<Intent> startedSoFar() {
    List<Intent> started = new ArrayList<>();
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
      // The queue hands out the newest intent first, so inserting each one at the front makes the
      // list oldest first.
      started.add(0, intent);
    }
    return started;
  }

  private static Intent nextStarted(Activity activity) {
    // Reads the activity's own shadow queue, not the application's.
    return shadowOf(activity).getNextStartedActivity();
  }
}

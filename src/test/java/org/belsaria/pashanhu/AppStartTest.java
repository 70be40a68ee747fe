/*
 * Each test runs in a Robolectric application of the testing subclass, which starts the app; the
 * AppTestEnv rule then brings up the test backend and idles the main looper. Tests check what
 * start-up left in process-wide singletons such as ServiceHub, JMFApi, Hodor, CookieManager and
 * MobclickAgent. Two tests use LoggedInLastRun, whose beforeStart writes an account and a beacon
 * cookie into Hawk storage.
 */
package org.belsaria.pashanhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.core.ApiException;
import org.belsaria.pashanhu.api.core.ApiExceptionConsumer;
import org.belsaria.pashanhu.biz.login.LoginComponentServiceImpl;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.project.ProjectComponentServiceImpl;
import org.belsaria.pashanhu.common.crash.CrashReporter;
import org.belsaria.pashanhu.common.data.model.User;
import org.belsaria.pashanhu.common.hybrid.JMFKvStorageAdapter;
import org.belsaria.pashanhu.data.ProjectRepository;
import org.belsaria.pashanhu.hybrid.Hodor;
import org.belsaria.pashanhu.message.MessageComponentServiceImpl;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.components.ProjectComponentService;
import org.belsaria.pashanhu.servicehub.components.TopicComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.standin.StandInRequest;
import org.belsaria.pashanhu.topic.TopicComponentServiceImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start-up as a launch runs it, in the testing environment against the backend
 * stand-in: boot, auth/beacon headers and H5 cookies, crash and analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class AppStartTest {

  /**
   * Used only by the crash test, for the Fabric kits and the analytics app key resource.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  @Rule
  public final AppTestEnv env = new AppTestEnv();

  @Test
  public void boot_registersTheFourModules_andTheApiClientReachesTheTestingBackend() {
    ServiceHub hub = ServiceHub.getInstance();
    // Each lookup is by service interface and is checked against that module's implementation
    // class, so a module missing from the hub fails here.
    assertTrue(hub.getComponentService(LoginComponentService.class) instanceof LoginComponentServiceImpl);
    assertTrue(hub.getComponentService(TopicComponentService.class) instanceof TopicComponentServiceImpl);
    assertTrue(hub.getComponentService(ProjectComponentService.class) instanceof ProjectComponentServiceImpl);
    assertTrue(hub.getComponentService(MessageComponentService.class) instanceof MessageComponentServiceImpl);

    // The hawk and appconfig tasks ran before JMFApi was set up, so it got the testing domain.
    AppTestEnv.await(JMFApi.config().checkUpdate());
    // lastRequest gives null unless this server received the version check, which shows where the
    // API client points.
    assertNotNull(env.server.lastRequest("/api/mobile_app/version/get/"));
    // The hybrid task runs on the main thread once start-up is done.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Hodor.getInstance().getKVStorageAdapter() instanceof JMFKvStorageAdapter);
  }

  @Test
  @Config(application = LoggedInLastRun.class)
  public void aCallRefusedForItsToken_opensTheLoginPage() throws Exception {
    // A started screen is needed so the exception consumer has an activity whose started intents
    // can be read back.
    Activity screen = env.host();
    AtomicReference<Throwable> failure = new AtomicReference<>();
    // The success handler ignores results. waitUntil keeps idling the main looper until the error
    // reaches the reference.
    ProjectRepository.star(1).subscribe(result -> { }, failure::set);
    AppTestEnv.waitUntil(() -> failure.get() != null);

    // The backend does not know the stored token.
    assertEquals(10006, ((ApiException) failure.get()).getCode());
    // The app's own consumer turns the token error into the start of the login page from that
    // screen.
    new ApiExceptionConsumer(screen).accept(failure.get());
    Intent login = shadowOf(screen).getNextStartedActivity();
    // The login page is opened by a URL in the intent's data, not by an activity class.
    assertEquals("https://localhost/app/login.html", login.getDataString());
  }

  @Test
  @Config(application = LoggedInLastRun.class)
  public void requestsCarryTokenVersionPlatformAndBeacon_andH5PagesGetTheLoginCookies() {
    // The version check serves as a sample call; its recorded request carries the headers the
    // client adds.
    AppTestEnv.await(JMFApi.config().checkUpdate());

    StandInRequest request = env.server.lastRequest("/api/mobile_app/version/get/");
    // The token is the one beforeStart put into storage before start-up.
    assertEquals("t-last-run", request.header("MobileToken"));
    assertEquals("1005", request.header("appVersion"));
    assertEquals("android", request.header("platform"));
    assertEquals("localhost", request.header("Host"));
    // The beacon goes out inside the Cookie header, so only containment is checked.
    assertTrue(request.header("Cookie").contains("beacon_id=b-7"));

    // Reading the cookies for an H5 address shows what start-up set from the stored account:
    // token, user name and id.
    String h5Cookies = CookieManager.getInstance().getCookie("https://portal.example/app/");
    assertTrue(h5Cookies, h5Cookies.contains("access=t-last-run"));
    assertTrue(h5Cookies, h5Cookies.contains("username=u13800000042"));
    assertTrue(h5Cookies, h5Cookies.contains("userid=42"));
    // The stored beacon still names the previous site; H5 pages get it on the current one.
    assertTrue(h5Cookies, h5Cookies.contains("beacon_id=b-7"));
  }

  @Test
  public void crashesAndEventsReachTheirReporters() {
    // The crash kit that start-up registered is read back as the first Fabric kit.
    assertTrue(Fabric.with(app).getKits().get(0) instanceof Crashlytics);
    MobclickAgent.UMAnalyticsConfig config = MobclickAgent.getConfig();
    // The analytics config holds the app key from resources and the channel "general".
    assertEquals(app.getString(R.string.config_umeng_appkey), config.appKey);
    assertEquals("general", config.channelId);

    // The reporter is expected to log an analytics event whose id is the tag and whose message
    // attribute is the exception message; the last event logged is the one checked.
    CrashReporter.onError("ERROR_H5_DOWNLOAD", new IllegalStateException("broken zip"));
    List<MobclickAgent.Event> events = MobclickAgent.getEvents();
    MobclickAgent.Event last = events.get(events.size() - 1);
    assertEquals("ERROR_H5_DOWNLOAD", last.id);
    assertEquals("broken zip", last.attributes.get("message"));
  }

  /** A previous run left a logged-in account and the beacon cookie of the previous site. */
  public static class LoggedInLastRun extends TestingJMFApplication {
    @Override
    protected void beforeStart() {
      Account account = new Account();
      Account.AccessToken token = new Account.AccessToken();
      token.setToken("t-last-run");
      account.setAccessToken(token);
      User user = new User();
      user.setId(42);
      user.setUserName("u13800000042");
      account.setUser(user);
      // These are the storage keys start-up reads: an account with token, id and user name, and
      // the beacon as a raw cookie string with its Domain attribute.
      Hawk.put("login_account", account);
      Hawk.put("beacon_id", "beacon_id=b-7; Domain=old-portal.example");
    }
  }
}

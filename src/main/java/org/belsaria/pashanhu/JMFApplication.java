/*
 * Sets up app-wide services when initialize runs: crash reporting, Hawk key-value storage, app
 * config, the hybrid bridge, analytics and sharing, cookie migration and the emoji pool. Named
 * steps go through JMFLauncher.execute as lambdas that receive the application. The API client,
 * router interceptors, feature modules and EmojiPool are set up directly instead. The stored
 * beacon_id is shared through Hawk: the domain_migration step reads it, and the API delegate reads
 * and writes it. Both therefore depend on the hawk step. MultiDex is installed in
 * attachBaseContext before any of this runs.
 */
package org.belsaria.pashanhu;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.meituan.android.walle.WalleChannelReader;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;
import com.umeng.analytics.MobclickAgent;

import im.ycz.zrouter.ZRouter;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.core.AuthDataDelegator;
import org.belsaria.pashanhu.biz.login.LoginAppModule;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.project.ProjectAppModule;
import org.belsaria.pashanhu.common.hybrid.JMFKvStorageAdapter;
import org.belsaria.pashanhu.common.hybrid.module.BizBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.UserBridgeModule;
import org.belsaria.pashanhu.common.launch.JMFLauncher;
import org.belsaria.pashanhu.common.utils.CookieUtils;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.hybrid.Hodor;
import org.belsaria.pashanhu.message.MessageAppModule;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.share.JMFShareSDK;
import org.belsaria.pashanhu.topic.TopicAppModule;
import org.belsaria.pashanhu.uikit.emoji.EmojiPool;
import org.belsaria.pashanhu.user.ui.UserPageRouteInterceptor;

public class JMFApplication extends BaseApplication {

  @Override public void initialize() {

    JMFLauncher launcher = new JMFLauncher(this);

    launcher.execute("fabric", (Application application) -> {
      Fabric.with(application, new Crashlytics());
    });

    launcher.execute("hawk", (Application application) -> {
      Hawk.init(application).setEncryption(new NoEncryption()).build();
    });

    launcher.execute("appconfig", (Application application) -> {
      AppConfig.create(application).initialize(application);
    });

    // This step passes an extra false argument to execute, unlike the others; its effect is
    // decided inside JMFLauncher.
    launcher.execute("hybrid", (Application application) -> {
      Hodor.getInstance().setKVStorageAdapter(new JMFKvStorageAdapter());
      Hodor.getInstance().registerGlobalBridgeModule(UserBridgeModule.class);
      Hodor.getInstance().registerGlobalBridgeModule(BizBridgeModule.class);
    }, false);

    // The base URL is built once here from JMFEnvironment, so JMFEnvironment.init and
    // setRunAsProduction have to run before initialize. The delegate's getApiDomain, by contrast,
    // reads the environment again on each call.
    initJMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme());
    ZRouter.getInstance().addInterceptor(new UserPageRouteInterceptor());
    // Interceptors are added in this order, so the user page interceptor is registered ahead of
    // the domain rewrite.
    ZRouter.getInstance().addInterceptor(new NewDomainRouteInterceptor());

    launcher.execute("umeng_share", (Application application) -> {
      MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(application,
          application.getResources().getString(R.string.config_umeng_appkey),
          WalleChannelReader.getChannel(application), MobclickAgent.EScenarioType.E_UM_NORMAL,
          true);
      MobclickAgent.startWithConfigure(config);
      JMFShareSDK.init(application);
    });

    (new LoginAppModule()).install();
    (new TopicAppModule()).install();
    (new ProjectAppModule()).install();
    (new MessageAppModule()).install();

    // This step rewrites a stored beacon_id that still names the old host and writes it back as a
    // cookie. Hawk.get defaults to an empty string here, so a missing value simply fails the
    // contains check instead of causing a null dereference.
    launcher.execute("domain_migration", (Application application) -> {
      // 域名迁移之后,在 Cookie 里的 Beacon-ID 也要改为新域名
      String deviceIdCookie = Hawk.get("beacon_id", "");
      if (deviceIdCookie.contains("old-portal.example")){
        deviceIdCookie = deviceIdCookie.replace("old-portal.example", "portal.example");
        CookieUtils.setCookie(JMFEnvironment.getCookieDomain(), deviceIdCookie);
      }

      // The login service is looked up only after the feature modules above have been installed.
      LoginComponentService loginComponentService =
          (LoginComponentService) ServiceHub.getInstance()
              .getComponentService(LoginComponentService.class);
      // For a logged-in user, the access token, username and user id are copied into cookies on
      // the shared cookie domain, so web pages see the same login. When there is no user object,
      // username is sent empty and userid is left out.
      if (loginComponentService.isLogin()) {
        // 更新 H5 Cookie
        Account account = JMFAccountManager.getInstance().getAccount();
        String token = account.getAccessToken().getToken();
        String username = "";
        if (account.getUser() != null) {
          username = account.getUser().getUserName();
        }

        // 登录用户,设置 Cookie
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("access", token);
        cookies.put("username", username);
        if (account.getUser() != null) {
          // Concatenating with an empty string turns the id into text, for example 1024 becomes
          // "1024".
          cookies.put("userid", account.getUser().getId() + "");
        }
        CookieUtils.setCookie(JMFEnvironment.getCookieDomain(), cookies);
      }
    });

    EmojiPool.init(this);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // This runs after super.attachBaseContext so the base context exists, and before initialize,
    // so classes from secondary dex files can load.
    MultiDex.install(base);
  }

  private void initJMFApiServiceFactory(String baseUrl) {
    // JMFApi receives callbacks rather than fixed values, so the token, API domain and beacon id
    // are read fresh each time it asks for them.
    JMFApi.init(baseUrl, new AuthDataDelegator() {
      @Override public String getToken() {
        LoginComponentService service = (LoginComponentService) ServiceHub.getInstance()
            .getComponentService(LoginComponentService.class);
        return service.getCurrentAccessToken();
      }

      @Override public String getApiDomain() {
        return JMFEnvironment.getApiDomain();
      }

      @Override public Map<String, String> getExtraHeaders() {
        Map<String, String> extras = new HashMap<>();
        // The version code is sent as a string, for example 42 becomes "42". The call relies on
        // Globals already holding the application.
        extras.put("appVersion", Globals.getVersionCode() + "");
        extras.put("platform", "android");
        return extras;
      }

      @Override public String getBeaconId() {
        // Unlike the migration step, there is no default here, so null is returned until a beacon
        // id has been stored.
        return Hawk.get("beacon_id");
      }

      @Override public void updateBeaconId(String id) {
        // Stores the new id under the same key that the domain_migration step reads.
        Hawk.put("beacon_id", id);
      }
    });
  }
}

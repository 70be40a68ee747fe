/*
 * Routing activity that registers three interceptors on the ZRouter singleton: a pass-through, a
 * login gate and a Weex redirect. Each interceptor gets the request and the currently resolved
 * route and returns a route. The login gate returns null when it sends the user into the login
 * flow instead. That flow lives in the static redirectLogin, which acts on the OAuth login state
 * from AppConfig.
 */
package org.belsaria.pashanhu.common.route;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.OAuthToken;
import org.belsaria.pashanhu.common.hybrid.page.WeexPage;
import org.belsaria.pashanhu.common.utils.JMFUtils;
import org.belsaria.pashanhu.config.AppConfig;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.Subscriber;

/**
 * for zrouter
 */
public class RouterActivity extends ZRouteActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void addInterceptors(ZRouter router) {
    ZRouter.getInstance().addInterceptor(new HostFilterInterceptor());
    ZRouter.getInstance().addInterceptor(new LoginRouteInterceptor(this));
    ZRouter.getInstance().addInterceptor(new WeexRouteInterceptor());
  }

  private static class HostFilterInterceptor implements ZRouter.Interceptor {
    public ZRoute intercept(ZRequest request, ZRoute target) {
      return target;
    }
  }

  private static class LoginRouteInterceptor implements ZRouter.Interceptor {
    private Context context;

    public LoginRouteInterceptor(Activity activity) {
      this.context = activity.getApplicationContext();
    }

    public ZRoute intercept(ZRequest request, ZRoute target) {
      // The gate applies when the request has fragment needLogin and an empty redirect param, or
      // when the resolved route's URI has fragment needLogin. For example, fragment needLogin with
      // redirect=x set is gated only by the second test.
      if ((TextUtils.isEmpty(request.getParam("redirect")) && "needLogin".equals(request.getFragment())) || (target != null && target.getURI() != null && "needLogin".equals(
          target.getURI().getFragment()))) {
        // Any state other than 1 cancels the route, but redirectLogin only acts for states 0 and
        // 2.
        if (AppConfig.getOAuth().getLoginState() != 1) {
          redirectLogin(context, request.getURL());
          target = null;
        }
      }
      return target;
    }
  }

  /**
   * State 0 opens the login route with the target URL as its redirect. State 2 refreshes the token
   * first. Any other state does nothing.
   */
  public static void redirectLogin(Context context, String targetURL) {
    int loginState = AppConfig.getOAuth().getLoginState();
    switch (loginState) {
      case 0:
        String loginURL =
            JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), targetURL);
        Nav.open(context, loginURL);
        break;
      case 2:
        //刷新token
        RxJavaInterop.toV1Observable(JMFApi.refresh(AppConfig.getOAuth().getRefreshToken()), BackpressureStrategy.BUFFER).subscribe(new Subscriber<OAuthToken>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            Toast.makeText(context, "登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
            String loginURL =
                JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), targetURL);
            Nav.open(context, loginURL);
          }

          @Override public void onNext(OAuthToken oAuthToken) {
            // On a successful refresh, OAuth settings are reloaded before reopening the target,
            // and only when a target URL was given.
            if (!TextUtils.isEmpty(targetURL)) {
              AppConfig.getOAuth().load();
              Nav.open(context, targetURL);
            }
          }
        });
        break;
      default:
        break;
    }
  }

  private static class WeexRouteInterceptor implements ZRouter.Interceptor {
    public ZRoute intercept(ZRequest request, ZRoute target) {
      // A weex=true flag, taken either from the request params or from the resolved URI's query,
      // replaces the route with a WeexPage route.
      if ("true".equals(request.getParam("weex")) || (target != null && target.getURI() != null && "true".equals(
          target.getURI().getQueryParameter("weex")))) {
        return new ZRoute("", WeexPage.class, "weex");
      }
      return target;
    }
  }
}

/*
 * Router interceptor that moves in-app links onto the current domain. A URL whose host is the
 * previous production domain, or whose path contains static/wxd/ or static/m/, gets its authority
 * replaced by JMFEnvironment.getDomain and those path parts mapped to app/ and app/m/. The
 * rewritten URL is then routed again. A path containing app/m/home.html becomes app/home.html. All
 * other URLs pass through with the given route.
 */
package org.belsaria.pashanhu;

import android.net.Uri;
import android.support.annotation.NonNull;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

public class NewDomainRouteInterceptor implements ZRouter.Interceptor {

  @Override public ZRoute intercept(@NonNull ZRequest request, ZRoute route) {
    Uri uri = Uri.parse(request.getURL());

    if (uri.getHost() != null) {
      /*重定向项目内的链接到当前域名上*/
      if (uri.getHost().equals(request.getContext().getString(R.string.config_domain_production_previous))
          || uri.getPath().contains("static/wxd/") || uri.getPath().contains("static/m/")) {
        String url = uri.buildUpon()
            .authority(JMFEnvironment.getDomain()).build()
            .toString()
            .replace("static/wxd/", "app/")
            .replace("static/m/", "app/m/");
        request.setUrl(url);
        // The rewritten request is routed from the start, so the other interceptors see the new
        // URL.
        return ZRouter.getInstance().route(request);
      } else if (uri.getPath().contains("app/m/home.html")) {
        /*首页一起替换掉*/
        request.setUrl(uri.toString().replace("app/m/home.html", "app/home.html"));
        return ZRouter.getInstance().route(request);
      }
    }
    return route;
  }
}

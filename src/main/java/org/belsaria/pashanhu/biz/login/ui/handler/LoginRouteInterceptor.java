/*
 * Guards routes that require login: when a request or route is marked as needing login and the
 * user is not logged in, it opens the login page and returns null in place of the route.
 */
package org.belsaria.pashanhu.biz.login.ui.handler;

import android.text.TextUtils;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

/**
 * 拦截需要登录的路由，如果没有登录把页面导向到登录页面
 */
public class LoginRouteInterceptor implements ZRouter.Interceptor {
    @Override
    public ZRoute intercept(ZRequest zRequest, ZRoute zRoute) {
        // Any one mark is enough: a "needLogin" fragment on a request with no redirect parameter,
        // a needLogin parameter equal to "true", or a "needLogin" fragment on the route's URI.
        if (
                (TextUtils.isEmpty(zRequest.getParam("redirect")) && "needLogin".equals(zRequest.getFragment())) ||
                        "true".equals(zRequest.getParam("needLogin")) ||
                        (zRoute != null && zRoute.getURI() != null && "needLogin".equals(zRoute.getURI().getFragment()))
                ) {
            LoginComponentService service = ServiceHub.getInstance()
                    .getComponentService(LoginComponentService.class);
            if (!service.isLogin()) {
                Nav.from(zRequest.getContext()).to("/app/login.html");
                zRoute = null;
            }
        }

        return zRoute;
    }
}

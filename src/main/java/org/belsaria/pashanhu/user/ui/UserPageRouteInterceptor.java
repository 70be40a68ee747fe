package org.belsaria.pashanhu.user.ui;

import android.net.Uri;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.JMFEnvironment;

public class UserPageRouteInterceptor implements ZRouter.Interceptor {
    @Override
    public ZRoute intercept(ZRequest request, ZRoute route) {
        // The URL must be on the configured domain, at /app/index.html with an optional slash, and
        // its fragment must start with /user-home. Any other URL passes through untouched.
        if (request.getURL().matches(JMFEnvironment.getDomainWithScheme() + "/app/index.html[/]?.*#/user-home[/]?.*")) {
            Uri uri = Uri.parse(request.getURL());
            // Uri keeps the fragment separate, so the parameter goes before the '#'. For example,
            // host/app/index.html#/user-home becomes
            // host/app/index.html?titlebar=overlay#/user-home. Only the request changes; the route
            // is returned as is.
            request.setUrl(uri.buildUpon().appendQueryParameter("titlebar", "overlay").build().toString());
        }
        return route;
    }
}

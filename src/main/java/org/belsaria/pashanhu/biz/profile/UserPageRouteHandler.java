/*
 * Router interceptor that asks the user home web page to draw an overlaid, transparent title bar.
 * It changes only the request URL, and it always returns the route unchanged.
 */
package org.belsaria.pashanhu.biz.profile;

import android.net.Uri;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.JMFEnvironment;

public class UserPageRouteHandler implements ZRouter.Interceptor {

    @Override
    public ZRoute intercept(ZRequest request, ZRoute route) {
        //用户个人页增加透明标题栏
        if (request.getURL().matches(
                JMFEnvironment.getDomainWithScheme() + "/static/wxd/index.html[/]?.*#/user-home[/]?.*")) {
            Uri uri = Uri.parse(request.getURL());
            // An existing titlebar parameter is kept. Otherwise it is appended, for example
            // index.html#/user-home/42 becomes index.html?titlebar=overlay#/user-home/42, since
            // Uri places the query before the fragment.
            if (!uri.getQueryParameterNames().contains("titlebar")) {
                request.setUrl(uri.buildUpon().appendQueryParameter("titlebar", "overlay").build().toString());
            }
        }
        return route;
    }
}

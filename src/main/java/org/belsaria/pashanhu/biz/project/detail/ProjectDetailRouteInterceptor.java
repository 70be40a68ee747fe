/*
 * Router interceptor that appends titlebar=overlay to project-detail page URLs on the app's
 * domain. It leaves all other requests alone and always returns the route unchanged.
 */
package org.belsaria.pashanhu.biz.project.detail;

import android.net.Uri;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.JMFEnvironment;

public class ProjectDetailRouteInterceptor implements ZRouter.Interceptor {
    @Override
    public ZRoute intercept(ZRequest request, ZRoute route) {
        // The scheme is optional. For example, <domain>/app/index.html#/project-detail/12 matches
        // and becomes …/app/index.html?titlebar=overlay#/project-detail/12, with the query placed
        // before the fragment.
        if (request.getURL().matches("^((http|https)?://)?" + JMFEnvironment.getDomain() + "/app/index.html[/]?.*#/project-detail[/]?.*")) {
            Uri uri = Uri.parse(request.getURL()).buildUpon().appendQueryParameter("titlebar", "overlay").build();
            request.setUrl(uri.toString());
        }

        return route;
    }
}

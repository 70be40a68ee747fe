/*
 * Sends router requests for the publicity-detail hash route on the current app domain to the
 * native PublicityDetailFragment. Any other request keeps the route it already had.
 */
package org.belsaria.pashanhu.topic.attachment;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.JMFEnvironment;

public class PublicityDetailRouteInterceptor implements ZRouter.Interceptor {

    @Override
    public ZRoute intercept(ZRequest request, ZRoute current) {
        // 当前域名下的公示详情页改由原生页面打开
        String regex = "^((http|https)?://)?" + JMFEnvironment.getDomain() + "/app/index.html[/]?.*#/publicity-detail[/]?.*";
        if(request.getURL().matches(regex)) {
            return new ZRoute("", PublicityDetailFragment.class);
        }
        return current;
    }
}

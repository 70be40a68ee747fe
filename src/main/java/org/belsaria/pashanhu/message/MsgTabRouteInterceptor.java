package org.belsaria.pashanhu.message;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.JMFEnvironment;

public class MsgTabRouteInterceptor implements ZRouter.Interceptor {

    @Override
    public ZRoute intercept(ZRequest request, ZRoute route) {

        // Any URL containing message_box.html is rewritten to tab 3 of the home page and routed
        // again. Other URLs pass through unchanged.
        if (request.getCleanURL().contains("message_box.html")) {
            request.setUrl(JMFEnvironment.getDomainWithScheme()+ "/app/home.html?tab=3");
            route = ZRouter.getInstance().route(request);
        }

        return route;
    }
}

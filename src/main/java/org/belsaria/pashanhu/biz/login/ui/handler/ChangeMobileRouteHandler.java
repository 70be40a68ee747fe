/*
 * Handles its route by fetching the login component service from the service hub and asking it to
 * start the change-mobile flow with the request's context, always reporting the route as handled.
 */
package org.belsaria.pashanhu.biz.login.ui.handler;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRouteHandler;

import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class ChangeMobileRouteHandler implements ZRouteHandler {
    @Override
    public boolean handle(ZRequest request) {
        LoginComponentService service = ServiceHub.getInstance()
                .getComponentService(LoginComponentService.class);
        service.changeMobile(request.getContext());
        return true;
    }
}

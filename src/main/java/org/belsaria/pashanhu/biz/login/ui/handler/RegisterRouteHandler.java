/*
 * Starts registration from a route when the request context is an activity, then opens the
 * create-profile page once registration succeeds. Requests from other contexts are logged and
 * refused by returning false, and registration failures are only logged.
 */
package org.belsaria.pashanhu.biz.login.ui.handler;

import android.app.Activity;
import android.util.Log;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRouteHandler;

import org.belsaria.pashanhu.common.log.JMFLog;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class RegisterRouteHandler implements ZRouteHandler {
    @Override
    public boolean handle(final ZRequest request) {
        // The activity check runs first, so a refused request never reaches the login component
        // service.
        if (request.getContext() instanceof Activity) {
            LoginComponentService service = ServiceHub.getInstance()
                    .getComponentService(LoginComponentService.class);
            service.register(request.getContext(), new LoginComponentService.LoginCallback() {
                @Override
                public void onSuccess() {
                    // Navigation uses the original request context, which already passed the
                    // activity check.
                    Nav.from(request.getContext()).to("/app/create_profile.html");
                }

                @Override
                public void onFailed(int code, String desc) {
                    Log.v("RegisterRouteHandler", code + ": " + desc);
                }
            });
        } else {
            JMFLog.e("Register route can only be triggered by activity context");
            return false;
        }
        return true;
    }
}

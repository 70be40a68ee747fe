/*
 * Starts login from a route when the request context is an activity, and afterwards follows an
 * optional redirect parameter. Requests from other contexts are logged and refused by returning
 * false.
 */
package org.belsaria.pashanhu.biz.login.ui.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRouteHandler;

import org.belsaria.pashanhu.common.log.JMFLog;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class LoginRouteHandler implements ZRouteHandler {
    @Override
    public boolean handle(final ZRequest request) {
        // The activity check runs before the service is fetched, so a refused request starts
        // nothing.
        if (request.getContext() instanceof Activity) {
            LoginComponentService service = ServiceHub.getInstance()
                    .getComponentService(LoginComponentService.class);
            service.login(request.getContext(), new LoginComponentService.LoginCallback() {
                @Override
                public void onSuccess() {
                    // A non-empty redirect value is opened as a route after login succeeds. An
                    // empty or absent value leaves navigation alone, and failures are only logged.
                    String redirect = request.getParam("redirect");
                    if (!TextUtils.isEmpty(redirect)) Nav.from(request.getContext()).to(redirect);
                }

                @Override
                public void onFailed(int code, String desc) {
                    Log.v("LoginRouteHandler", code + ": " + desc);
                }
            });
        } else {
            JMFLog.e("Login route can only be triggered by activity context");
            return false;
        }
        return true;
    }
}

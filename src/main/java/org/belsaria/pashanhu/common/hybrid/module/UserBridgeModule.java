package org.belsaria.pashanhu.common.hybrid.module;

import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

/**
 * Sign-in calls for H5 pages, registered on every web view by JMFApplication. They go through
 * {@link LoginComponentService}.
 */
public class UserBridgeModule extends JsBridgeModule {

    /**
     * Opens the login screen.
     */
    @JsApi
    public void login(JSBridgeRequest request) {
        getLoginService().login(request.getContext());
    }

    /**
     * Answers true when the user is signed in; otherwise opens the login screen and answers
     * whether the login succeeded.
     */
    @JsApi
    public void loginCheck(JSBridgeRequest request) {
        LoginComponentService loginService = getLoginService();
        if (loginService.isLogin()) {
            request.getCallback().callback(true);
            return;
        }
        loginService.login(request.getContext(), new LoginComponentService.LoginCallback() {
            @Override
            public void onSuccess() {
                request.getCallback().callback(true);
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                request.getCallback().callback(false);
            }
        });
    }

    /**
     * Same as {@link #loginCheck(JSBridgeRequest)}, under the name older pages use.
     */
    @JsApi
    public void authLogin(JSBridgeRequest request) {
        loginCheck(request);
    }

    private LoginComponentService getLoginService() {
        return ServiceHub.getInstance().getComponentService(LoginComponentService.class);
    }
}

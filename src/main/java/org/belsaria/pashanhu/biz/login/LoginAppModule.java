/*
 * Plugs the login component into the service hub. install registers a new
 * LoginComponentServiceImpl under LoginComponentService, and its constructor also does the login
 * setup; uninstall removes that registration.
 */
package org.belsaria.pashanhu.biz.login;

import org.belsaria.pashanhu.common.AppModule;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class LoginAppModule implements AppModule {

    @Override
    public void install() {
        ServiceHub.getInstance().register(LoginComponentService.class, new LoginComponentServiceImpl());
    }

    @Override
    public void uninstall() {
        ServiceHub.getInstance().unregister(LoginComponentService.class);
    }
}

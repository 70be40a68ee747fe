/*
 * Ties the login component to the application lifecycle. onCreate registers a
 * LoginComponentServiceImpl in ServiceHub under LoginComponentService, and onDestroy removes that
 * registration again.
 */
package org.belsaria.pashanhu.biz.login;

import android.app.Application;

import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ComponentApplication;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class LoginComponentApplication implements ComponentApplication {

    @Override
    public void onCreate(Application application) {
        ServiceHub.getInstance().register(LoginComponentService.class, new LoginComponentServiceImpl());
    }

    @Override
    public void onDestroy(Application application) {
        ServiceHub.getInstance().unregister(LoginComponentService.class);
    }
}

/*
 * On install, registers a new TopicComponentServiceImpl with the ServiceHub under
 * TopicComponentService; on uninstall, removes that registration. Building the implementation also
 * adds a route interceptor.
 */
package org.belsaria.pashanhu.topic;

import org.belsaria.pashanhu.common.AppModule;
import org.belsaria.pashanhu.servicehub.components.TopicComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class TopicAppModule implements AppModule {
    @Override
    public void install() {
        // register the service provider
        ServiceHub.getInstance().register(TopicComponentService.class, new TopicComponentServiceImpl());
    }

    @Override
    public void uninstall() {
        ServiceHub.getInstance().unregister(TopicComponentService.class);
    }
}

package org.belsaria.pashanhu.message;

import org.belsaria.pashanhu.common.AppModule;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

/**
 * Install registers the message component service in ServiceHub, and uninstall removes it under
 * the same class key.
 */
public class MessageAppModule implements AppModule {
    @Override
    public void install() {
        ServiceHub.getInstance().register(MessageComponentService.class, new MessageComponentServiceImpl());
    }

    @Override
    public void uninstall() {
        ServiceHub.getInstance().unregister(MessageComponentService.class);
    }
}

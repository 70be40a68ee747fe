/*
 * Exposes the project feature through the service hub: install registers a new implementation
 * under its service interface and uninstall removes it, so lookups between the two calls find it.
 */
package org.belsaria.pashanhu.biz.project;

import org.belsaria.pashanhu.common.AppModule;
import org.belsaria.pashanhu.servicehub.components.ProjectComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class ProjectAppModule implements AppModule {
    @Override
    public void install() {
        ServiceHub.getInstance().register(ProjectComponentService.class, new ProjectComponentServiceImpl());
    }

    @Override
    public void uninstall() {
        ServiceHub.getInstance().unregister(ProjectComponentService.class);
    }
}

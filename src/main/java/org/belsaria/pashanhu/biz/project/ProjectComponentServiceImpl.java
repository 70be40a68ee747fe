/*
 * Supplies the project list screen to other modules. When constructed, it registers a route that
 * sends project search URLs to the search activity.
 */
package org.belsaria.pashanhu.biz.project;

import android.support.v4.app.Fragment;

import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.biz.project.list.ProjectListFragment;
import org.belsaria.pashanhu.biz.project.search.ProjectSearchActivity;
import org.belsaria.pashanhu.servicehub.components.ProjectComponentService;

public class ProjectComponentServiceImpl implements ProjectComponentService {

    public ProjectComponentServiceImpl() {
        // The pattern is the app domain with scheme plus the search page path, optionally followed
        // by a slash and anything else, such as a query string.
        ZRouter.getInstance().add(new ZRoute(JMFEnvironment.getDomainWithScheme() + "/app/projectSearch.html[/]?.*", ProjectSearchActivity.class));

    }

    @Override
    public Fragment getProjectListFragment() {
        ProjectListFragment fragment = new ProjectListFragment();
        fragment.setArguments("/app/index.html#/project-list-init", true);
        return fragment;
    }
}

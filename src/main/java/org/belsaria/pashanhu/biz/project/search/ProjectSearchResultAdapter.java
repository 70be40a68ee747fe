/*
 * List adapter for project search results that renders Project items and can show the empty-search
 * layout as a header.
 */
package org.belsaria.pashanhu.biz.project.search;

import org.belsaria.pashanhu.biz.project.R;
import org.belsaria.pashanhu.biz.project.api.entity.Project;

class ProjectSearchResultAdapter extends BaseListAdapter<Project> {

    public ProjectSearchResultAdapter() {
        register(Project.class, new ProjectModelViewBinder());
    }

    public void showHeaderView() {
        showHeaderView(R.layout.project_layout_search_empty);
    }
}

/*
 * Contract that the presenter drives: loading state, the project list or its empty state, and
 * confirm to report the selection.
 */
package org.belsaria.pashanhu.topic.publish;

import java.util.List;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

public interface ChooseProjectView extends BaseView {

    void showProjects(List<ChooseProjectFragment.ProjectChoice> projects);
    void showNoProjects();

    void confirm();

    void showLoading();

    void hideLoading();
}

/*
 * Callbacks the search presenter drives on its view: replacing or appending project results,
 * falling back to recommendations when nothing matches, and showing or hiding loading and error
 * states.
 */
package org.belsaria.pashanhu.biz.project.search;

import java.util.List;

import org.belsaria.pashanhu.biz.project.api.entity.Project;
import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

interface ProjectSearchMvpView extends BaseView {

  void showResults(List<Project> results);

  void appendResults(List<Project> results);

  void showNoResult();

  void showRecommendations(List<Project> results);

  void showLoading();

  void hideLoading();

  void showError(String message);

  void hideError();
}

/*
 * Callbacks the create-profile presenter drives: the loading dialog, error messages and navigation
 * after submit.
 */
package org.belsaria.pashanhu.biz.profile.create;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

public interface CreateProfileView extends BaseView {

    void showLoading();

    void hideLoading();

    void showError(String error);

    void redirect(String url);
}

/*
 * Callbacks the login presenter drives on its screen: loading state, error text, a hand-off to
 * phone binding, and completion.
 */
package org.belsaria.pashanhu.biz.login.ui.login;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

public interface LoginMvpView extends BaseView {

    void showLoading();

    void hideLoading();

    void showError(String errorMessage);

    void bindPhone(String openAccountId, String authPlatform);

    /**
     * 登录完成
     */
    void doneLogin();
}

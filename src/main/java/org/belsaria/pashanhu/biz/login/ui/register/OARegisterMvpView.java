package org.belsaria.pashanhu.biz.login.ui.register;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

/**
 * 注册页View
 */
public interface OARegisterMvpView extends BaseView {

    /**
     * 隐藏加载动画
     */
    void hideLoading();

    /**
     * 显示加载动画
     */
    void showLoading();

    /**
     * 注册完成
     */
    void doneRegister();

    /**
     * 显示错误信息
     *
     * @param message 错误信息
     */
    void showError(String message);

    /**
     * 跳转绑定手机号页面
     *
     * @param openAccountId 授权用户id
     * @param authPlatform  授权平台
     */
    void bindPhone(String openAccountId, String authPlatform);
}

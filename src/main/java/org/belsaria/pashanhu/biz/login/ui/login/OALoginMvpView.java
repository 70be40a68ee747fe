package org.belsaria.pashanhu.biz.login.ui.login;

import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

/**
 * 登录的View
 */
public interface OALoginMvpView extends BaseView {

    /**
     * 登录完成，回调
     *
     * @param user 用户信息
     */
    void doneLogin(Account user);


    /**
     * 展示动画
     */
    void showLoading();

    /**
     * 隐藏动画
     */
    void hideLoading();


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

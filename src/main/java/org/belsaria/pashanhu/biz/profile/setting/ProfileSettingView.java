/*
 * Screen operations for profile settings: a loading indicator, the avatar by URL, the whole
 * profile, and an edit prompt with a title, hint, value and key.
 */
package org.belsaria.pashanhu.biz.profile.setting;

import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

public interface ProfileSettingView extends BaseView {

    void hideLoading();

    void showLoading(String msg);

    void showAvatar(String url);

    void show(UserProfile profile);

    void edit(String title, String hint, String value, String key);

}

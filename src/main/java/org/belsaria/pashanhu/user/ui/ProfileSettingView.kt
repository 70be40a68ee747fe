/*
 * Defines the callbacks the presenter uses to drive the profile screen: fill in a profile, show a
 * new avatar url, and toggle a loading message.
 */
package org.belsaria.pashanhu.user.ui

import org.belsaria.pashanhu.common.data.model.UserProfile
import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView

interface ProfileSettingView : BaseView{
    fun show(profile: UserProfile)

    fun showLoading(message: String)

    fun hideLoading()

    fun edit(profileKey: String, title: String, value: String, hint: String)

    fun showAvatar(url: String)
}

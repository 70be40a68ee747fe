/*
 * Callbacks the profile presenter drives: the loading dialog, error messages and navigation after
 * a save.
 */
package org.belsaria.pashanhu.user.ui

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView

interface CreateProfileView: BaseView {
    fun showLoading()

    fun hideLoading()

    fun showError(message: String)

    fun redirect(url: String)
}

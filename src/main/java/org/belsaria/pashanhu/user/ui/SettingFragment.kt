/*
 * Settings page with two actions: logging out after a confirmation dialog, and opening a feedback
 * web form through the Nav router. logout shows a progress dialog and asks the login service to
 * log out. On success it finishes the hosting activity, and on failure it only dismisses the
 * dialog.
 */
package org.belsaria.pashanhu.user.ui

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import im.ycz.zrouter.Nav

import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.servicehub.components.LoginComponentService
import org.belsaria.pashanhu.servicehub.core.ServiceHub
import org.belsaria.pashanhu.user.R
import android.support.v7.app.AlertDialog

class SettingFragment : NativePage() {

    override fun getContentLayout(): Int {
        return R.layout.fragment_setting
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle("设置")
        // Logout runs only from the dialog's positive button. The negative button has no listener
        // and simply closes the dialog.
        view.findViewById<View>(R.id.logout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AlertDialog.Builder(context!!)
                        .setMessage("确定退出登录吗？")
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                logout()
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show()
            }
        })
        view.findViewById<View>(R.id.ci_account_setting_feedback)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Feedback is collected by a web form reached through the router, not by a
                        // native screen.
                        Nav.from(context).to("https://jinshuju.net/f/FORM_ID", true)
                    }
                })
    }

    fun logout() {
        val pd = ProgressDialog(getActivity())
        pd.setMessage("正在退出...")
        pd.show()
        val loginComponentService = ServiceHub.getInstance().getComponentService(LoginComponentService::class.java) as LoginComponentService
        // Both outcomes dismiss the progress dialog. Only success closes the activity, and the
        // isFinishing check keeps it from being finished twice.
        loginComponentService.logout(object : LoginComponentService.LogoutCallback {
            override fun onSuccess() {
                pd.dismiss()
                if (!getActivity()!!.isFinishing()) {
                    getActivity()!!.finish()
                }
            }

            // On failure the user stays on the settings page and no message is shown.
            override fun onFailed(code: Int, message: String) {
                pd.dismiss()
            }
        })
    }
}

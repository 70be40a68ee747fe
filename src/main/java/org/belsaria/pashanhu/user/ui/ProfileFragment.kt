/*
 * Shows the logged-in user's profile page in the hybrid web layer and passes the username in the
 * URL. When the page runs standalone, it adds its own toolbar above the content.
 */
package org.belsaria.pashanhu.user.ui

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.belsaria.pashanhu.common.hybrid.HybridPage
import org.belsaria.pashanhu.servicehub.components.LoginComponentService
import org.belsaria.pashanhu.servicehub.core.ServiceHub
import org.belsaria.pashanhu.user.R

class ProfileFragment : HybridPage() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?

        if (isStandalone) {
            // The toolbar is inflated with root as parent only for its layout params (attach is
            // false). It is then inserted at index 0 so it sits above the hybrid content.
            val toolbar = inflater.inflate(R.layout.layout_toolbar, root, false) as Toolbar
            root!!.addView(toolbar, 0)
            toolbar.title = "我的"
        }

        return root
    }

    override fun getURL(): String {
        val loginComponentService = ServiceHub.getInstance().getComponentService(LoginComponentService::class.java) as LoginComponentService
        val url = super.getURL()
        val user = loginComponentService.currentUser
        // The username is appended after an unconditional "?", so the base URL from HybridPage
        // must not already have a query string.
        return url + "?username=" + user.getUserName()
    }
}

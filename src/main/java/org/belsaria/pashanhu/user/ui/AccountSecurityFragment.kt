/*
 * Native page that inflates the account-security layout and sets its title.
 */
package org.belsaria.pashanhu.user.ui

import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.user.R

class AccountSecurityFragment : NativePage() {
    override fun getContentLayout(): Int {
        return R.layout.fragment_account_security
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume, so the title is applied again each time the page returns.
        updateTitle("账号安全")
    }
}

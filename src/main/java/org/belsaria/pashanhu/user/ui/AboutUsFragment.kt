/*
 * Shows the about page with a transparent toolbar and the app version from Globals, and hides a
 * debug entry behind a long press on the logo that navigates with Nav.
 */
package org.belsaria.pashanhu.user.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import im.ycz.zrouter.Nav

import org.belsaria.pashanhu.Globals
import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.user.R

class AboutUsFragment:NativePage(){
    override fun getContentLayout(): Int {
        return R.layout.fragment_about_us
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        val versionText = findViewById(R.id.version) as TextView
        // The version name is shown after a fixed label.
        versionText.text = "版本: " + Globals.getVersionName()
        val logo = findViewById(R.id.logo)
        // Long press on the logo opens the debug page
        logo.setOnLongClickListener {
            Nav.from(activity).to("/app/debug.html")
            // Returning false leaves the long press unconsumed, so the view may still handle an
            // ordinary click afterwards.
            return@setOnLongClickListener false
        }
    }
}

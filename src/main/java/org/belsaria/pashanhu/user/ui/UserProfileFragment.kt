/*
 * Shows the signed-in user's profile page and sends taps on its rows to web pages through Nav.
 * onCreateView binds every view, creates the presenter and attaches this fragment to it. onResume
 * and onHiddenChanged then ask the presenter to refresh, and it calls back showUserProfile,
 * showUnLogin or showHonor to fill the views. All view fields and the presenter are set in
 * onCreateView and read with !!, so no callback or lifecycle hook may run before it. The presenter
 * is detached in onDestroyView.
 */
package org.belsaria.pashanhu.user.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import im.ycz.zrouter.Nav

import org.belsaria.pashanhu.JMFEnvironment
import org.belsaria.pashanhu.api.model.Honor
import org.belsaria.pashanhu.common.data.model.UserProfile
import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.common.utils.JMFImageCompat
import org.belsaria.pashanhu.common.utils.StatusBarHelper
import org.belsaria.pashanhu.common.widget.EnterpriseCertBadge
import org.belsaria.pashanhu.common.widget.UserCertBadge
import org.belsaria.pashanhu.uikit.cellview.CellItem
import org.belsaria.pashanhu.user.R

class UserProfileFragment : NativePage(), View.OnClickListener, UserProfileContract.View {

    /**
     * Every view field stays null until onCreateView finds it and is never cleared, so the show
     * methods rely on onCreateView having run first.
     */
    private var mainProfileV: View? = null
    private var avatarV: ImageView? = null
    private var mEnterpriseBadge: EnterpriseCertBadge? = null
    private var mEnterpriseNameV: TextView? = null
    private var personalCertBadge: UserCertBadge? = null
    private var nameV: TextView? = null
    private var certificationStateTv: TextView? = null
    private var certificationIcon: ImageView? = null
    private var myTopicsV: CellItem? = null
    private var favTopicsV: CellItem? = null
    private var fundingAccountLayout: RelativeLayout? = null
    private var fundingAccountTv: TextView? = null
    private var fundingAccountIcon: ImageView? = null
    private var presenter: UserProfileContract.Presenter? = null

    override fun getContentLayout(): Int {
        return R.layout.fragment_profile_native
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The parent class inflates the layout named by getContentLayout, and the !! treats a null
        // root as impossible.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!

        // The apply block's receiver is the nullable result of findViewById, so it needs this!!
        // before it can add the listener.
        mainProfileV = rootView.findViewById<View>(R.id.main_profile).apply {
            this!!.setOnClickListener(this@UserProfileFragment)
        }
        avatarV = rootView.findViewById(R.id.avatar) as ImageView
        mEnterpriseBadge = rootView.findViewById(R.id.badge_certification) as EnterpriseCertBadge
        mEnterpriseBadge!!.setOnClickListener(this)
        mEnterpriseNameV = rootView.findViewById(R.id.enterprise_name) as TextView
        personalCertBadge = rootView.findViewById(R.id.badge_personal_certification) as UserCertBadge
        nameV = rootView.findViewById(R.id.name) as TextView
        certificationStateTv = rootView.findViewById(R.id.tv_certification_state) as TextView
        certificationIcon = rootView.findViewById(R.id.iv_certification_icon) as ImageView
        fundingAccountLayout = rootView.findViewById(R.id.rl_funding_account) as RelativeLayout
        fundingAccountTv = rootView.findViewById(R.id.tv_funding_account_result) as TextView
        fundingAccountIcon = rootView.findViewById(R.id.iv_funding_account_icon) as ImageView
        myTopicsV = rootView.findViewById(R.id.ci_profile_my_topics) as CellItem
        favTopicsV = rootView.findViewById(R.id.ci_profile_fav_topics) as CellItem
        fundingAccountLayout!!.setOnClickListener(this)
        val certificationClickView = rootView.findViewById<View>(R.id.rl_certification)
        certificationClickView.setOnClickListener(this)

        // The toolbar placeholder is hidden, the toolbar is made transparent and the status bar
        // view is made invisible, so the header content shows beneath them. The status bar starts
        // in non-light mode.
        toolbarPlaceholder.visibility = View.GONE
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        findViewById(R.id.status_bar).visibility = View.INVISIBLE
        StatusBarHelper.setLightStatusBar(activity, false)
        // The presenter is created fresh each time the view is created and attached at once, so
        // onResume can refresh it straight away.
        presenter = UserProfileContract.Presenter()
        presenter!!.attachView(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = toolbar
        // Clearing the navigation icon removes the toolbar's navigation button from this page.
        toolbar.navigationIcon = null
        // The item uses group 0, id 0 and order 0. Its listener returns true so the click counts
        // as handled.
        val settingMenu = toolbar.menu.add(0, 0, 0, "设置")
        settingMenu.setIcon(R.drawable.ic_menu_action_settings_light)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        settingMenu.setOnMenuItemClickListener {
            Nav.from(context).to("/app/app_setting.html#needLogin")
            true
        }
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    /**
     * Only these four ids have this fragment as their listener, all set in onCreateView. The
     * enterprise badge opens a dialog, and the other three open pages under the current domain.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.badge_certification) {
            AlertDialog.Builder(activity!!).setMessage("经过芝麻信用的认证，将被确定为可信用企业").create()
                    .show()
        } else if (view.id == R.id.main_profile) {
            Nav.from(activity).to(JMFEnvironment.getDomainWithScheme() + "/app/setting.html#needLogin")
        } else if (view.id == R.id.rl_funding_account) {
            Nav.from(activity).to(JMFEnvironment.getDomainWithScheme() + "/app/index.html#/aid-account-setting")
        } else if (view.id == R.id.rl_certification) {
            Nav.from(activity).to(JMFEnvironment.getDomainWithScheme() + "/app/index.html?needLogin=true#/certification")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The flag is passed straight through: hiding gives true and showing gives false, which is
        // the same state onCreateView sets.
        StatusBarHelper.setLightStatusBar(activity, hidden)
        // The profile is refreshed on both hide and show, not only when the page becomes visible.
        presenter!!.refreshUserProfile()
    }

    override fun onResume() {
        super.onResume()
        presenter!!.refreshUserProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops the presenter from calling back into views that are being destroyed. The
        // next onCreateView builds and attaches a new presenter.
        presenter!!.detachView()
    }

    override fun showUserProfile(profile: UserProfile) {
        // The cover mask is shown here and hidden in showUnLogin, so it appears only for a loaded
        // profile.
        findViewById(R.id.cover_mask).visibility = View.VISIBLE
        nameV!!.text = profile.nick
        val originalAvatarUrl = JMFImageCompat.getCompatibleImageUrl(profile.avatar)
        // The small avatar uses a thumbnail made from the compatible URL, while the cover below
        // loads the full compatible URL.
        val thumbnailAvatarUrl = JMFImageCompat.getThumbnailAvatar(originalAvatarUrl)
        Glide.with(context).load(thumbnailAvatarUrl).asBitmap()
                .placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default)
                .into(avatarV!!)
        // A tiny 6x6 load of the avatar, stretched over the cover, gives a blurred background
        Glide.with(context).load(originalAvatarUrl)
                .override(6, 6)
                .placeholder(R.color.gray_03)
                .error(R.color.gray_03)
                .into(findViewById(R.id.cover) as ImageView)

        mEnterpriseBadge!!.visibility = if (profile.isZhimaEpCertified) View.VISIBLE else View.GONE
        // The score is set even when the badge is hidden.
        mEnterpriseBadge!!.setScore(profile.zhimaEpScore)
        // The enterprise name shows only when the user is enterprise-certified and the name is
        // non-empty. For example, a certified user with an empty name keeps it GONE.
        mEnterpriseNameV!!.visibility = if (profile.isZhimaEpCertified && !profile.zhimaEpCertName.isNullOrEmpty()) View.VISIBLE else View.GONE
        mEnterpriseNameV!!.text = profile.zhimaEpCertName
        personalCertBadge!!.visibility = if (profile.isZhimaCertified) View.VISIBLE else
            View.GONE

        // Both list rows point at user-specific paths built from userName.
        myTopicsV!!.targetUrl = "/app/index.html?needLogin=true#/user-post-list/${profile.userName}"
        favTopicsV!!.targetUrl = "/app/index.html?needLogin=true#/user-favorite-post-list/${profile.userName}"
        // The uncertified state applies only when both the personal and enterprise flags are
        // false. Either flag alone gives the certified text and hint icon. The non-short-circuit
        // `and` evaluates both operands.
        if (!profile.isZhimaCertified and !profile.isZhimaEpCertified) {
            certificationStateTv!!.text = "未认证"
            certificationIcon!!.setImageDrawable(null)
        } else {
            certificationStateTv!!.text = "已认证"
            certificationIcon!!.setImageResource(R.drawable.ic_certification_hint)
        }
        fundingAccountLayout!!.visibility = if (profile.isFundingUser) View.VISIBLE else
            View.GONE
        // The funding text and icon are set even when the row is hidden. Any type other than 0, 1
        // or 2 leaves whatever text and icon were shown before.
        if (profile.fundingAccountType == 0) {
            fundingAccountTv!!.text = "未添加"
            fundingAccountIcon!!.setImageResource(R.drawable.ic_profile_funding_warning)
        } else if (profile.fundingAccountType == 1) {
            fundingAccountTv!!.text = "已添加银行"
            fundingAccountIcon!!.setImageResource(R.drawable.ic_profile_funding_bank)
        } else if (profile.fundingAccountType == 2) {
            fundingAccountTv!!.text = "已添加支付宝"
            fundingAccountIcon!!.setImageResource(R.drawable.ic_profile_funding_alipay)
        }
    }

    override fun showUnLogin() {
        // This undoes the logged-in state set by showUserProfile: it hides the mask, clears the
        // blurred cover and resets the name, avatar, badges and certification row.
        findViewById(R.id.cover_mask).visibility = View.GONE
        (findViewById(R.id.cover) as ImageView).setImageDrawable(null)
        nameV!!.text = "登录/注册"
        avatarV!!.setImageResource(R.drawable.ic_avatar_default)
        mEnterpriseBadge!!.visibility = View.GONE
        mEnterpriseNameV!!.visibility = View.GONE
        fundingAccountLayout!!.visibility = View.GONE
        personalCertBadge!!.visibility = View.GONE
        certificationStateTv!!.text = "未认证"
        certificationIcon!!.setImageDrawable(null)

        // Only the honor name is hidden here. The honors cell view shown by showHonor keeps its
        // visibility.
        findViewById(R.id.tv_honor_name).visibility = View.GONE
    }

    override fun showHonor(honor: Honor) {
        // findViewById returns a plain View, so it is cast to set the text. Each call replaces the
        // click listener.
        findViewById(R.id.tv_honor_name).apply {
            (this as TextView).text = honor.name
            visibility = View.VISIBLE
            setOnClickListener {
                // Inside apply, `this` is the view, so the fragment's context has to be named with
                // a qualifier.
                Nav.from(this@UserProfileFragment.context).to("/app/honors.html")
            }
        }
        findViewById(R.id.clv_profile_honors).visibility = View.VISIBLE
    }
}

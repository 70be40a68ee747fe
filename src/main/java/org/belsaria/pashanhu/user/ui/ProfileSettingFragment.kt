/*
 * Builds the profile settings screen. On view creation it binds the portrait row and four cell
 * items, replaces any earlier presenter with a fresh ProfileSettingPresenter and requests the
 * profile. The presenter calls back through show and showAvatar, and the fragment fills the cells
 * and loads images with Glide. Tapping the portrait opens a one-photo picker, previews the file
 * and hands its path to the presenter for upload. Tapping the region cell lazily inflates a
 * RegionPicker whose hide event reloads the profile, and onDestroy detaches the presenter, closes
 * the dialog and unsubscribes the picker.
 */
package org.belsaria.pashanhu.user.ui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.wq.photo.widget.PickConfig

import org.belsaria.pashanhu.common.data.model.UserProfile
import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.common.utils.JMFImageCompat
import org.belsaria.pashanhu.uikit.CircleImageView
import org.belsaria.pashanhu.uikit.cellview.CellItem
import org.belsaria.pashanhu.user.R
import org.belsaria.pashanhu.user.widget.RegionPicker

class ProfileSettingFragment : NativePage(), ProfileSettingView {
    private var mLoadingDialog: ProgressDialog? = null

    private var mPortraitLayout: LinearLayout? = null
    internal var mPortraitV: CircleImageView? = null
    private var mNickCV: CellItem? = null
    private var mSchoolCV: CellItem? = null
    private var mIntroCV: CellItem? = null
    private var mRegionCV: CellItem? = null
    internal var mRegionPicker: RegionPicker? = null
    private var mRegionStub: ViewStub? = null

    /**
     * A new instance is made on every onCreateView, so anything held here lasts only for one view
     * creation.
     */
    internal var mPresenter: ProfileSettingPresenter? = null

    override fun getContentLayout(): Int = R.layout.fragment_profile_setting

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        // The `root!!` assumes NativePage's onCreateView returns the view inflated from
        // getContentLayout, which holds all the ids looked up below.
        mPortraitLayout = root!!.findViewById(R.id.portrait)
        mPortraitV = root.findViewById(R.id.avatar)
        mNickCV = root.findViewById(R.id.ci_profile_nick_name)
        mSchoolCV = root.findViewById(R.id.ci_profile_school)
        mIntroCV = root.findViewById(R.id.ci_profile_intro)
        mRegionCV = root.findViewById(R.id.ci_profile_region)
        mRegionStub = root.findViewById<ViewStub>(R.id.region_stub)

        mPortraitLayout!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Configures the picker for one photo, no camera and three columns; the result
                // arrives through responseCallback rather than onActivityResult.
                PickConfig.Builder(activity)
                    .maxPickSize(1)
                    .isneedcamera(false) //是否需要相机
                    .spanCount(3)//显示列数
                    .pickMode(PickConfig.MODE_SINGLE_PICK)
                    .responseCallback(object : PickConfig.IPhotoPickedCallback {
                        override fun onPhotoPicked(photos: ArrayList<String>) {
                            // Single-pick mode with maxPickSize 1 makes index 0 the only
                            // selection; an empty list would throw here.
                            val imgPath = photos[0]
                            // 显示
                            Glide.with(context)
                                .load("file:$imgPath")
                                .placeholder(R.color.gray_03)
                                .error(R.color.gray_03)
                                .into(mPortraitV!!)
                            // 上传
                            mPresenter!!.uploadAvatar(imgPath)
                        }
                    })
                    .build()
            }
        })

        // Detaching the earlier presenter disposes its pending requests before it is replaced, so
        // they can no longer call back into this fragment.
        mPresenter?.detachView()
        mPresenter = ProfileSettingPresenter()
        mPresenter!!.attachView(this)

        // onResume also refreshes, so the first display of the screen issues two profile requests.
        mPresenter!!.refreshProfile()

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.updateTitle("个人信息")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The `!!` assumes onCreateView has run and set mPresenter.
        mPresenter!!.detachView()
        hideLoading()

        // The picker exists only if the region cell was tapped at least once.
        if (this.mRegionPicker != null) {
            mRegionPicker!!.unsubscribe()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, so edits made elsewhere are shown.
        mPresenter!!.refreshProfile()
    }

    override fun show(profile: UserProfile) {
        // The stored avatar value goes through getCompatibleImageUrl and then getThumbnailAvatar
        // before Glide loads it as a bitmap.
        Glide.with(context)
            .load(JMFImageCompat.getThumbnailAvatar(JMFImageCompat.getCompatibleImageUrl(profile.avatar)))
            .asBitmap()
            .placeholder(R.color.gray_03)
            .error(R.color.gray_03)
            .into(mPortraitV!!)

        mNickCV!!.valueText = profile.nick
        mIntroCV!!.valueText = profile.brief
        mSchoolCV!!.valueText = profile.organization
        // The region text is set only when province, city and area are all non-empty. For example,
        // province "A", city "" and area "C" leave the cell with whatever text it already had.
        if (!TextUtils.isEmpty(profile.province)
            && !TextUtils.isEmpty(profile.city)
            && !TextUtils.isEmpty(profile.area)) {
            mRegionCV!!.valueText = profile.province + "," + profile.city + "," + profile.area
        }

        // show can run more than once per refresh, and each call replaces this listener with an
        // identical one.
        mRegionCV!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ViewStub.inflate works only once. The first tap inflates the picker without
                // calling show, and later taps call show on the stored instance.
                if (mRegionPicker == null) {
                    mRegionPicker = mRegionStub!!.inflate() as RegionPicker
                } else {
                    mRegionPicker!!.show()
                }
                // The hide listener is set again on every tap; when the picker hides, the
                // presenter reloads the profile, which refills the region cell.
                mRegionPicker!!.setOnHideListener(object : RegionPicker.OnHideListener {
                    override fun onHide() {
                        mPresenter!!.refreshProfile()
                    }
                })
            }
        })
    }

    override fun showAvatar(url: String) {
        Glide.with(context).load(url).asBitmap().placeholder(R.color.gray_03).error(R.color.gray_03).into(mPortraitV!!)
    }

    override fun showLoading(message: String) {
        // A single dialog is created lazily and reused, and only its message changes between
        // calls.
        if (this.mLoadingDialog == null) {
            this.mLoadingDialog = ProgressDialog(getContext())
        }
        this.mLoadingDialog!!.setMessage(message)
        this.mLoadingDialog!!.setCanceledOnTouchOutside(false)
        this.mLoadingDialog!!.show()
    }

    override fun hideLoading() {
        // This does nothing if the dialog was never created or is already dismissed, which lets
        // onDestroy call it unconditionally.
        if (this.mLoadingDialog != null && this.mLoadingDialog!!.isShowing) {
            this.mLoadingDialog!!.dismiss()
        }
    }

    override fun edit(profileKey: String, title: String, value: String, hint: String) {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}

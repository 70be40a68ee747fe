/*
 * Collects an optional avatar, a nickname and an email, and passes them to CreateProfilePresenter
 * on submit. The activity is the presenter's view: the presenter calls showLoading, hideLoading,
 * showError and redirect. The activity attaches itself in onCreate and detaches in onDestroy,
 * which clears pending requests. The submit button is enabled only through the nickname watcher.
 * The back key is held with a toast, so leaving normally goes through a successful save, which
 * finishes the activity via redirect.
 */
package org.belsaria.pashanhu.user.ui

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.widget.Toast

import com.bumptech.glide.Glide
import com.wq.photo.widget.PickConfig

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.belsaria.pashanhu.common.widget.ClearableEditText
import org.belsaria.pashanhu.uikit.CircleImageView
import org.belsaria.pashanhu.uikit.StylishButton
import org.belsaria.pashanhu.user.R

class CreateProfileActivity : AppCompatActivity(), CreateProfileView {
    private lateinit var mNickEdt: ClearableEditText
    private lateinit var mEmailEdt: ClearableEditText
    private lateinit var mLoginBtn: StylishButton
    private lateinit var mAvatarImg: CircleImageView
    private lateinit var mPresenter:CreateProfilePresenter
    /**
     * Null until a photo is picked. The presenter treats null, or a path to a file that no longer
     * exists, as having no avatar.
     */
    private var mCurrentAvatarPath: String? = null
    private lateinit var mLoadingDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = CreateProfilePresenter()
        // Attached before any click can reach updateProfile. detachView in onDestroy disposes
        // whatever is still running.
        mPresenter.attachView(this)
        setContentView(R.layout.activity_brief_profile_edit)
        mAvatarImg = findViewById(R.id.avatar)
        mNickEdt = findViewById(R.id.nickname)
        mEmailEdt = findViewById(R.id.email)
        mLoginBtn = findViewById(R.id.login)
        setupFormValidation()
        mLoginBtn.setOnClickListener {
            val nick = mNickEdt.text.toString()
            val email = mEmailEdt.text.toString()
            mPresenter.updateProfile(mCurrentAvatarPath, nick, email)
        }
        mAvatarImg.setOnClickListener {
            PickConfig.Builder(this@CreateProfileActivity)
                    .maxPickSize(1)
                    .isneedcamera(false)
                    .spanCount(3)
                    .pickMode(PickConfig.MODE_SINGLE_PICK)
                    .responseCallback(object : PickConfig.IPhotoPickedCallback{
                        override fun onPhotoPicked(photos: java.util.ArrayList<String>?) {
                            // The picker allows one photo in single-pick mode, so only the first
                            // path is used. It is stored for submit and shown in the avatar at
                            // once.
                            mCurrentAvatarPath = photos!![0]
                            Glide.with(this@CreateProfileActivity).load(mCurrentAvatarPath).into(mAvatarImg)
                        }
                    }).build()
        }
    }

    // Enables the submit button only while a nickname is entered
    private fun setupFormValidation() {
        mNickEdt.textWatchObservable
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.isNotEmpty()
                }
                .subscribe { enabled ->
                    mLoginBtn.isEnabled = enabled
                }
    }

    override fun showLoading() {
        // The dialog is created lazily on the first call and reused after that. isInitialized
        // guards the lateinit field.
        if (!::mLoadingDialog.isInitialized) {
            mLoadingDialog = ProgressDialog(this)
            mLoadingDialog.setCanceledOnTouchOutside(false)
            mLoadingDialog.setMessage("正在提交...")
        }
        mLoadingDialog.show()
    }

    override fun hideLoading() {
        // hideLoading can run before showLoading has ever created the dialog, so the uninitialized
        // case is skipped.
        if (::mLoadingDialog.isInitialized) {
            if(mLoadingDialog.isShowing){
                mLoadingDialog.dismiss()
            }
        }
    }

    override fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun redirect(url: String) {
        // The url argument is ignored, so every redirect simply closes this activity.
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when(keyCode){
            // super is not called for the back key, so its default handling is skipped and only
            // the toast appears.
            KeyEvent.KEYCODE_BACK->{
                Toast.makeText(this, "请补全个人信息", Toast.LENGTH_SHORT).show()
                false
            }
            else->super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}

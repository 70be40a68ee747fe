/*
 * Loads and updates the current user's profile for a ProfileSettingView. It gets the login service
 * from ServiceHub when constructed. Repository calls run on the io scheduler and deliver results
 * on the main thread, and their subscriptions go into one CompositeDisposable that detachView
 * disposes. refreshProfile shows the locally held profile and then the fetched one. uploadAvatar
 * uploads a file, shows the returned url and then saves it as the avatar.
 */
package org.belsaria.pashanhu.user.ui

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.belsaria.pashanhu.common.api.ExceptionAction
import org.belsaria.pashanhu.common.data.model.UserProfile
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter
import org.belsaria.pashanhu.servicehub.components.LoginComponentService
import org.belsaria.pashanhu.servicehub.core.ServiceHub
import org.belsaria.pashanhu.user.data.UserRepository

class ProfileSettingPresenter : BasePresenter<ProfileSettingView>() {
    /**
     * After dispose, a CompositeDisposable immediately disposes anything added to it, so this
     * presenter cannot be reused once detachView has run.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private val mLoginService: LoginComponentService

    init {
        mLoginService = ServiceHub.getInstance().getComponentService(LoginComponentService::class.java) as LoginComponentService
    }

    fun refreshProfile() {
        val currentUser = mLoginService.currentUser
        // The `!!` assumes a user is logged in, and the call below also requires a non-null
        // userName.
        val profile = currentUser!!.profile
        // The local profile is shown at once so the screen is filled while the request runs; show
        // is called a second time with the server's result.
        mvpView!!.show(profile)

        val disposable = UserRepository.getInstance().getUserProfile(profile.userName!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { result: UserProfile -> mvpView!!.show(result) },
                ExceptionAction())
        mCompositeDisposable.add(disposable)
    }


    fun uploadAvatar(imagePath: String) {
        mvpView!!.showLoading("上传头像...")
        val disposable = UserRepository.getInstance().uploadFile(imagePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { result ->
                mvpView!!.hideLoading()

                // 上传成功
                val url = JSON.parseObject(result.data).getString("url")

                val params = JSONObject()
                params["avatar"] = url
                // The new avatar is displayed from the url before the profile update below has
                // completed.
                mvpView!!.showAvatar(url)

                // 保存到服务端
                UserRepository.getInstance().updateProfile(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { }, ExceptionAction())
            }, object : ExceptionAction() {
                // Runs the default error handling, then closes the loading dialog opened at the
                // start of the upload.
                override fun accept(throwable: Throwable) {
                    super.accept(throwable)
                    mvpView!!.hideLoading()
                }
            })
        mCompositeDisposable.add(disposable)
    }

    override fun detachView() {
        super.detachView()
        // Cancels every pending refresh and upload callback so none reaches the detached view.
        mCompositeDisposable.dispose()
    }
}

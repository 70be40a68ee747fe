/*
 * Saves the profile from the create-profile screen, choosing between a plain update and a chain
 * that compresses and uploads an avatar first. Both paths subscribe on the io scheduler and
 * deliver on the main thread. They hide loading when they end and, on success, ask the view to
 * redirect "back"; errors go to ExceptionAction. Each subscription is added to a
 * CompositeDisposable, which detachView clears before the base detach.
 */
package org.belsaria.pashanhu.user.ui

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import id.zelory.compressor.Compressor

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.belsaria.pashanhu.Globals
import org.belsaria.pashanhu.common.api.APIResult
import org.belsaria.pashanhu.common.api.ExceptionAction
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter
import org.belsaria.pashanhu.user.data.UserRepository

class CreateProfilePresenter: BasePresenter<CreateProfileView>() {
    private val mCompositeDisposable = CompositeDisposable()
    override fun detachView() {
        // Disposing first stops pending chains before the base class detaches the view.
        mCompositeDisposable.clear()
        super.detachView()
    }

    fun updateProfile(avatar: String?, nick: String, email: String) {
        mvpView.showLoading()
        // An empty or null path, or a file that is gone, sends only nickName and email, with no
        // avatar key at all.
        val action: Flowable<APIResult> = if(TextUtils.isEmpty(avatar) || !File(avatar).exists()){
            val params = JSONObject()
            params["nickName"] = nick
            params["email"] = email
            UserRepository.getInstance().updateProfile(params)
        } else {
            // Compress the avatar, upload it, then update the profile with the uploaded URL
            Flowable.fromCallable {
                Compressor(Globals.getApplication())
                        .setMaxWidth(1400)
                        .setQuality(90)
                        .compressToFile(File(avatar))
            }.flatMap { compressedCover ->
                UserRepository.getInstance().uploadFile(compressedCover.absolutePath)
            }.flatMap {
                // The upload result's data is parsed as JSON, and its url field becomes the avatar
                // value.
                val url = JSON.parseObject(it.data).getString("url")
                val params = JSONObject()
                params["avatar"] = url
                params["nickName"] = nick
                params["email"] = email
                UserRepository.getInstance().updateProfile(params)
            }
        }

        val disposable = action.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action {
                    mvpView.hideLoading()
                })
                .subscribe(Consumer {
                    mvpView.redirect("back")
                }, ExceptionAction(Globals.getApplication()))
        mCompositeDisposable.add(disposable)
    }
}

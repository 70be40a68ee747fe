/*
 * Shows at most one honor-certificate web popup per check for the logged-in user. attach checks
 * once after a short delay if a user is already logged in, and registers a login-state listener
 * that checks again on each login. checkHonors fetches the user's honors on an IO thread, handles
 * them on the main thread bound to the activity's lifecycle, and opens a PopLayer page for the
 * first honor that is not yet received and has a card image.
 */
package org.belsaria.pashanhu.biz.user

import android.annotation.SuppressLint
import android.net.Uri
import android.support.v7.app.AppCompatActivity

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.belsaria.pashanhu.api.core.ApiExceptionConsumer
import org.belsaria.pashanhu.common.poplayer.PopLayer
import org.belsaria.pashanhu.data.UserRepository
import org.belsaria.pashanhu.servicehub.components.LoginComponentService
import org.belsaria.pashanhu.servicehub.core.ServiceHub

@SuppressLint("CheckResult")
object HonorCertificatePopupChecker {
    /**
     * The three %s slots are filled in order with the honor id, the URL-encoded user name and the
     * URL-encoded card image URL.
     */
    private const val WEAPP_HONOR_DIALOG = "file:///android_asset/weapp/honor-dialog/index.html?honorId=%s&username=%s&image=%s"

    fun attach(activity: AppCompatActivity) {
        val serviceHub = ServiceHub.getInstance()
        val loginComponentService = serviceHub.getComponentService<LoginComponentService>(LoginComponentService::class.java)

        // When a user is already logged in, honors are checked two seconds after attach; the delay
        // is cancelled with the activity's lifecycle, whose cancellation error is ignored.
        if (loginComponentService.isLogin) {
            // 有用户登录，检查荣誉状态

            // delay 2s
            Completable.complete()
                    .delay(2, TimeUnit.SECONDS)
                    .bindToLifecycle(activity)
                    .subscribe({
                        // The user is read when the delay ends, not when attach runs.
                        val user = loginComponentService.currentUser

                        checkHonors(activity, user.userName)
                    }, {})

        }

        // Registered on every attach, whether or not a user is logged in; only a true state leads
        // to a check.
        loginComponentService.addLoginStateChangedListener {
            if (it) {
                // 刚登录
                val user = loginComponentService.currentUser

                checkHonors(activity, user.userName)
            }

            true
        }
    }

    fun checkHonors(activity: AppCompatActivity, userName: String) {
        UserRepository.honors(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AndroidLifecycle.createLifecycleProvider(activity).bindToLifecycle())
                .subscribe({
                    if (it == null || it.isEmpty()) {
                        return@subscribe
                    }

                    for (honor in it) {

                        // Skips honors already received or without a card image; the break below
                        // stops at the first match, so one check opens at most one popup.
                        if (honor.isReceiveCertificate || honor.cardImageUrl.isNullOrEmpty()) {
                            continue
                        }

                        // For a user name "a b", Uri.encode gives "a%20b", so spaces and reserved
                        // characters stay inside their query parameter.
                        val weapUrl = String.format(WEAPP_HONOR_DIALOG, honor.id, Uri.encode(userName), Uri.encode(honor.cardImageUrl))

                        PopLayer.start(activity, weapUrl)

                        break
                    }


                }, ApiExceptionConsumer())
    }
}

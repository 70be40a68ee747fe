/*
 * Defines the MVP pair for the user profile screen. The presenter checks login, shows any cached
 * profile at once, and then fetches a fresh profile and the user's honors on the IO scheduler.
 * Both results reach the view on the main thread. Each fresh profile is also written back into the
 * stored account. Every subscription goes into one CompositeDisposable, which is cleared when the
 * view detaches.
 */
package org.belsaria.pashanhu.user.ui

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.belsaria.pashanhu.api.model.Honor
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager
import org.belsaria.pashanhu.common.api.ExceptionAction
import org.belsaria.pashanhu.common.data.model.UserProfile
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter
import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView
import org.belsaria.pashanhu.servicehub.components.LoginComponentService
import org.belsaria.pashanhu.servicehub.core.ServiceHub
import org.belsaria.pashanhu.user.data.UserRepository

interface UserProfileContract {
    interface View : BaseView {
        fun showUserProfile(profile: UserProfile)
        fun showHonor(honor: Honor)
        fun showUnLogin()
    }

    class Presenter : BasePresenter<UserProfileContract.View>() {

        private val compositeDisposable = CompositeDisposable()

        internal fun refreshUserProfile() {
            val loginComponentService = ServiceHub.getInstance().getComponentService(LoginComponentService::class.java) as LoginComponentService
            // When the user is not logged in, the method stops here with showUnLogin and no
            // request is made.
            if (!loginComponentService.isLogin()) {
                getMvpView().showUnLogin()
                return
            }
            val user = loginComponentService.getCurrentUser()
            val profile = user.getProfile()
            // Showing the cached profile first gives the view content while the request runs. A
            // null cached profile is skipped, and only the fetched one is shown.
            if (profile != null) {
                getMvpView().showUserProfile(profile)
            }
            val userName = loginComponentService.getCurrentUser().getUserName()
            val disposable = UserRepository.getInstance()
                    .getUserProfile(userName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<UserProfile> { result ->
                        getMvpView().showUserProfile(result)
                        // The fetched profile replaces the one on the account manager's account,
                        // and updateAccount saves that account.
                        val account = JMFAccountManager.getInstance().getAccount()
                        account.getUser().setProfile(result)
                        JMFAccountManager.getInstance().updateAccount(account)
                    }, ExceptionAction())
            compositeDisposable.add(disposable)
            getDisplayHonor(userName)
        }

        override fun detachView() {
            super.detachView()
            // clear() cancels pending requests but, unlike dispose(), leaves the container usable.
            // A refresh after the view reattaches can therefore add new subscriptions to it.
            if (!compositeDisposable.isDisposed()) {
                compositeDisposable.clear()
            }
        }

        private fun getDisplayHonor(userName: String) {
            compositeDisposable.add(UserRepository.getInstance()
                    .honors(userName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<List<Honor>> { honors ->
                        if (honors.isNotEmpty()) {
                            // Picks the honor with the lowest priority value, breaking ties by the
                            // latest createdAt. For example, with (priority 3, created 5), (1, 2)
                            // and (1, 7), the pick moves to (1, 2) because its priority is lower,
                            // then to (1, 7) because it is newer. An empty list shows nothing.
                            var display = honors[0]
                            for (honor in honors) {
                                // An honor is skipped when its priority is higher than the current
                                // pick's, or equal with a createdAt that is not later. Among exact
                                // ties, the earlier one in the list is kept.
                                if (honor.priority >= display.priority
                                        && (honor.priority != display.priority || honor.createdAt <= display.createdAt)) {
                                    continue
                                }
                                display = honor
                            }
                            getMvpView().showHonor(display)
                        }
                    }, ExceptionAction()))
        }
    }
}

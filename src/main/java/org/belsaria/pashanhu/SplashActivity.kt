/*
 * Shows the splash screen and decides when to leave it for HomeActivity. onCreate draws the
 * bundled image, queues SyncSplashTask on BackgroundTaskService to fetch the remote splash config,
 * then requests storage permissions. Only when both permissions are granted does
 * refreshSplashScreen replace the image with the cached config's picture and wait 1.5 seconds
 * before calling toHome. A denial, a permission error or a failed cached-config read calls toHome
 * at once.
 */
package org.belsaria.pashanhu

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import im.ycz.zrouter.Nav

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.belsaria.pashanhu.api.core.ApiExceptionConsumer
import org.belsaria.pashanhu.data.ConfigRepository
import org.belsaria.pashanhu.task.BackgroundTask
import org.belsaria.pashanhu.task.BackgroundTaskService
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService

class SplashActivity : AppCompatActivity() {

    private lateinit var splashView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        splashView = findViewById<ImageView>(R.id.iv_splash)
        // The bundled drawable stays visible whenever the cached config never loads.
        splashView.setImageResource(R.drawable.bg_splash)
        // Runs before the permission request, so the remote fetch is queued whether or not storage
        // access is granted.
        syncLatestSplashConfig()
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe({
                    // RxPermissions emits true here only if every requested permission was
                    // granted.
                    if (it) {
                        refreshSplashScreen()
                    } else {
                        toHome()
                    }
                }, {
                    toHome()
                })
    }

    private fun syncLatestSplashConfig() {
        // The service is started before the task is posted to it.
        startService<BackgroundTaskService>()
        BackgroundTaskService.postTask(SyncSplashTask())
    }

    private fun refreshSplashScreen() {
        ConfigRepository.getCachedSplashConfig()
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val image = it.cachedImage
                    // Memory and disk caching are both skipped, so Glide loads the image from its
                    // source on every launch.
                    Glide.with(this)
                            .load(image)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(splashView)
                    // The delay is bound to this activity's lifecycle, so it is disposed rather
                    // than calling toHome after the activity is gone.
                    Completable.complete()
                            .delay(1500, TimeUnit.MILLISECONDS)
                            .bindToLifecycle(this)
                            .subscribe({ toHome() }, {})
                    val link = it.link
                    if (!TextUtils.isEmpty(link)) {
                        // Tapping the splash opens home, then navigates to the splash link on top
                        splashView.setOnClickListener { _ ->
                            startActivity<HomeActivity>()
                            val jumpUrl = Uri.parse(link)
                            val url = jumpUrl.buildUpon()
                                    .appendQueryParameter("titlebar", "overlay")
                                    .build().toString()
                            Nav.from(this).to(url)
                            finish()
                        }
                    }
                }, {
                    toHome()
                })

    }

    internal fun toHome() {
        startActivity<HomeActivity>()
        // Fade animations replace the default transition, and finish removes the splash from the
        // back stack.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
        finish()
    }

    internal class SyncSplashTask : BackgroundTask() {

        override fun execute() {
            // The emitted config is discarded here, and errors go to ApiExceptionConsumer.
            ConfigRepository.getRemoteSplashConfig().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, ApiExceptionConsumer())
        }

    }
}

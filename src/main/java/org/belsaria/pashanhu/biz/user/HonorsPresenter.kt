/*
 * Loads a user's honor list for a view and renders a shareable certificate image for one honor.
 * When the view is a LifecycleOwner, the presenter observes it: the first ON_RESUME starts the
 * only load, and ON_STOP cancels it if it is still pending. createSharedImage fetches the card
 * image with Glide, then in map composes a fixed 750x1230 bitmap from a background resource, the
 * name lines, the card image and wrapped description text.
 */
package org.belsaria.pashanhu.biz.user

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.belsaria.pashanhu.R
import org.belsaria.pashanhu.api.core.ApiExceptionConsumer
import org.belsaria.pashanhu.api.model.Honor
import org.belsaria.pashanhu.common.framework.BasePresenter
import org.belsaria.pashanhu.data.UserRepository

class HonorsPresenter(view: HonorsView, private val userName: String?)
    : BasePresenter<HonorsView>(view), LifecycleObserver {


    /**
     * Holds the load subscription; clear disposes it but leaves the container usable for later
     * adds.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set right after subscribing, not when results arrive, so later resumes never start a second
     * load.
     */
    private var loaded = false

    init {
        // Only a LifecycleOwner view gets attach and detach driven by the annotated lifecycle
        // events here.
        if (view is LifecycleOwner) {
            view.lifecycle.addObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun attach() {
        if (!loaded) {
            loadHonors(userName)

            loaded = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun detach() {
        compositeDisposable.clear()
    }

    private fun loadHonors(userName: String?) {
        val disposable = UserRepository.honors(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showHonors(it)
                }, ApiExceptionConsumer())

        compositeDisposable.add(disposable)
    }

    /**
     * Sets no scheduler, so the blocking Glide get() runs on whichever thread subscribes, and the
     * map step draws on that same thread.
     */
    fun createSharedImage(context: Context, honor: Honor): Observable<Bitmap> {
        return Observable.create<Bitmap> {
            // A share that is disposed while the image loads interrupts get(); tryOnError drops
            // that error instead of passing it on as undeliverable.
            try {
                val bitmap = Glide.with(context)
                        .load(honor.cardImageUrl)
                        .asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get()

                it.onNext(bitmap)
            } catch (e: Exception) {
                it.tryOnError(e)
            }
        }.map {
            val certificateImage = it

            val outputWidth = 750
            val outputHeight = 1230

            val output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            // Turns on anti-aliasing and bitmap filtering for every draw, smoothing the stretched
            // background and card image.
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            val textPaint = Paint()
            textPaint.isAntiAlias = true

            // draw bg
            val bg = BitmapFactory.decodeResource(context.resources, R.drawable.user_honor_img_share_image_background)
            val bgWidth = bg.width
            val bgHeight = bg.height
            val bgSrcRect = Rect(0, 0, bgWidth, bgHeight)
            // The whole background is stretched to the full output size, whatever its own aspect
            // ratio.
            val bgDstRect = Rect(0, 0, outputWidth, outputHeight)
            canvas.drawBitmap(bg, bgSrcRect, bgDstRect, textPaint)

            // write user name
            textPaint.textSize = 44f
            textPaint.color = Color.WHITE
            val userName = honor.realName
            val salutationText = honor.salutation + "获得"
            // Each part is measured at its own size, 44 for the name and 36 for the salutation, so
            // the pair is centred together; with widths 100 and 200 the name starts at x = (750 -
            // 300) / 2 = 225 and the salutation at 225 + 100 + 8 = 333.
            val userMeasureTextWidth = textPaint.measureText(userName)
            textPaint.textSize = 36f
            val salutationTextWidth = textPaint.measureText(salutationText)
            val totalMeasureTextWidth = userMeasureTextWidth + salutationTextWidth

            textPaint.textSize = 44f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText(userName, ((outputWidth - totalMeasureTextWidth) / 2), 140f, textPaint)
            // Bold is reset here, so the salutation and honor name below use the normal face at
            // size 36.
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            textPaint.textSize = 36f
            canvas.drawText(salutationText, (outputWidth - totalMeasureTextWidth) / 2 + userMeasureTextWidth + 8, 140f, textPaint)

            //name
            val honorName = honor.name
            // Measured at 36, the size still set on the paint, matching how it is drawn.
            val honorNameTextWidth = textPaint.measureText(honorName)
            canvas.drawText(honorName, (outputWidth - honorNameTextWidth) / 2, 194f, textPaint)


            // draw certificate image
            val certificateImageWidth = certificateImage.width
            val certificateImageHeight = certificateImage.height
            val certificateImageSrcRect = Rect(0, 0, certificateImageWidth, certificateImageHeight)
            // A 528x372 box whose left edge 111 equals (750 - 528) / 2, so the card image is
            // centred horizontally and stretched to fit.
            val certificateImageDstRect = Rect(111, 268, 639, 640)
            canvas.drawBitmap(certificateImage, certificateImageSrcRect, certificateImageDstRect, textPaint)

            // draw sharedDescription
            val sharedDescriptionPaint = TextPaint()
            sharedDescriptionPaint.setColor(Color.WHITE)
            sharedDescriptionPaint.textSize = 30f
            // Alpha is set after setColor because setColor replaces alpha too; 200 of 255 makes
            // the white text partly transparent.
            sharedDescriptionPaint.alpha = 200
            // Only the width 570 is used, as the wrap width; drawn from x = 90, lines end by x =
            // 660, leaving 90 px on each side.
            val sharedDescriptionPaintRect = Rect(0, 0, 570, 200)
            val sharedDescription = honor.sharedDescription
            // Lines are spaced at 1.3 times the font's line height plus 1 px, with font padding
            // included.
            val sl = StaticLayout(sharedDescription, sharedDescriptionPaint, sharedDescriptionPaintRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.3f, 1f, true)
            canvas.save()
            canvas.translate(90f, 706f)//从90，706开始画
            sl.draw(canvas)
            canvas.restore()

            output
        }

    }
}

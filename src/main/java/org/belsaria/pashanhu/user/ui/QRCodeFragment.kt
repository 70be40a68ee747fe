/*
 * Builds a profile card for the logged-in user and lets the user share it as an image.
 * onCreateView binds the card's views and then calls initView. initView fills the avatar and name
 * from the cached profile, encodes the profile URL as a QR bitmap on an IO thread and sets the
 * bitmap on the main thread. The subscription is kept in disposable and cancelled in onDestroy.
 * The share menu item saves a snapshot of the whole card layout to a PNG through saveQRCode, then
 * decodes that file and passes it to the share SDK.
 */
package org.belsaria.pashanhu.user.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import org.belsaria.pashanhu.Globals
import org.belsaria.pashanhu.JMFEnvironment
import org.belsaria.pashanhu.common.api.ExceptionAction
import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.servicehub.components.LoginComponentService
import org.belsaria.pashanhu.servicehub.core.ServiceHub
import org.belsaria.pashanhu.share.JMFShareSDK
import org.belsaria.pashanhu.uikit.CircleImageView
import org.belsaria.pashanhu.user.R

/**
 * Shows the current user's avatar, name and a QR code for their profile URL, and shares a snapshot
 * of that card from the toolbar's share item.
 */
open class QRCodeFragment : NativePage() {

    /**
     * Root of the card. saveQRCode writes out its drawing cache, so whatever this layout contains
     * appears in the shared image.
     */
    private var mLayout: RelativeLayout? = null
    private var mAvatarV: CircleImageView? = null
    private var mNameV: TextView? = null
    private var mLevelV: TextView? = null
    private var mLevelNameV: TextView? = null
    private var mQRCodeV: ImageView? = null
    private var mQRCodeBmp: Bitmap? = null
    /**
     * Handle for the QR generation job started in initView. onDestroy disposes it so a destroyed
     * fragment does not receive the bitmap.
     */
    private var disposable: Disposable? = null

    override fun getContentLayout(): Int {
        return R.layout.fragment_qr_code
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base page inflates getContentLayout into this view, and the force unwrap assumes it
        // always returns one.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        mLayout = view.findViewById(R.id.qrcode_layout)
        mAvatarV = view.findViewById(R.id.avatar)
        mNameV = view.findViewById(R.id.name)
        mLevelV = view.findViewById(R.id.level)
        mLevelNameV = view.findViewById(R.id.level_name)
        mQRCodeV = view.findViewById(R.id.qrcode)
        // initView dereferences the fields bound above with !!, so it must run after every
        // findViewById.
        initView()
        return view
    }

    private fun initView() {
        val loginComponentService = ServiceHub.getInstance().getComponentService(LoginComponentService::class.java) as LoginComponentService
        val profile = loginComponentService.getCurrentUser().getProfile()
        Glide.with(context)
                .load(profile.getAvatar())
                .asBitmap()
                .placeholder(R.color.gray_03)
                .error(R.color.gray_03)
                .into(mAvatarV!!)
        mNameV!!.text = profile.getNick()
        mLevelV!!.text = "LV" + profile.getLevel()
        mLevelNameV!!.text = profile.getLevelName()

        // The level views are filled and then hidden, so the card shows only the avatar, the name
        // and the QR code.
        mLevelV!!.visibility = View.GONE
        mLevelNameV!!.visibility = View.GONE
        // The job reads the profile again. A null or empty URL yields no bitmap. That case and an
        // encoding failure both end in onError, which ExceptionAction reports instead of setting
        // an image.
        disposable = Observable.create(ObservableOnSubscribe<Any> { emitter ->
            val user = loginComponentService.getCurrentUser()
            val profile = user.getProfile()
            val url = profile.getUrl()
            var bmp: Bitmap? = null
            if (url != null && url!!.length > 0) {
                // The QR text is the environment domain with scheme followed directly by the
                // profile URL, with no separator added.
                bmp = createQRCode(JMFEnvironment.getDomainWithScheme() + url)
            }
            if (bmp != null) {
                emitter.onNext(bmp)
            } else {
                emitter.onError(Exception("生成二维码失败"))
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> { bitmap ->
                    mQRCodeV!!.setImageBitmap(bitmap as Bitmap)
                }, ExceptionAction(Globals.getApplication(), true))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    override fun getToolbarMenu(): Int {
        return R.menu.menu_share
    }

    /**
     * Only the share item is handled here, and it always returns true to consume the click. Other
     * items go to the base page.
     */
    override fun onToolbarMenuSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                // The saved image is a snapshot of the card layout, not the raw QR bitmap, so it
                // also includes the avatar and name.
                val qrCodePath = saveQRCode()
                if (qrCodePath == null) {
                    Toast.makeText(activity, "分享二维码失败！！", Toast.LENGTH_LONG).show()
                    return true
                }
                val file = File(qrCodePath)
                // saveQRCode returns null when writing fails, and the file is still checked
                // before it is decoded for sharing.
                if (!file.exists() || !file.isFile) {
                    Toast.makeText(activity, "分享二维码失败！！", Toast.LENGTH_LONG).show()
                    return true
                }
                JMFShareSDK.shareImage(activity, BitmapFactory.decodeFile(file.absolutePath), "快来扫描二维码，查看我在示例组织的个人主页！！！")
                return true
            }
        }
        return super.onToolbarMenuSelected(item)
    }

    /**
     * 生成二维码
     */
    private fun createQRCode(url: String): Bitmap? {
        try {
            // Encodes the text into a 200 by 200 bit matrix. The UTF-8 character set hint makes
            // non-ASCII text encode as UTF-8 bytes.
            val hints = HashMap<EncodeHintType, Any>()
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
            val bm = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200, hints)
            val width = 200
            val height = 200
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Pixels are filled row by row. The module at x=3, y=2 lands at index 2*200+3
                    // = 403. Set modules become black and all others white.
                    pixels[y * width + x] = if (bm.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            // RGB_565 has no alpha channel, which is enough for a pure black and white image.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565)
        } catch (e: Exception) {
            // Any encoding exception, such as text too long for a QR code, is printed and turns
            // into a null result, which the caller treats as failure.
            e.printStackTrace()
        }

        return null
    }

    /**
     * 保存二维码
     */
    private fun saveQRCode(): String? {
        // Enabling the drawing cache lets drawingCache return a bitmap of the layout as it is
        // currently drawn.
        mLayout!!.isDrawingCacheEnabled = true
        val b = mLayout!!.drawingCache
        // The file goes into the app's own external pictures directory under a fixed name, and any
        // existing file is deleted first, so each share replaces the previous image.
        val path = activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.path + "/qrcode.png"
        val f = File(path)
        if (f.exists()) f.delete()
        try {
            FileOutputStream(path).use { fos ->
                b.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A partial file is removed so the caller never finds a truncated image. The null
            // return tells onToolbarMenuSelected that saving failed.
            f.delete()
            return null
        }

        return f.path
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, so it is restored when the user returns to this page.
        updateTitle("我的二维码")
    }
}

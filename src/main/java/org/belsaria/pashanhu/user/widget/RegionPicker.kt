/*
 * Shows a three-column province, city and area picker that slides up from the bottom, fills its
 * columns from a region tree parsed out of a bundled JSON asset, and saves the chosen names to the
 * user's profile. The tree is read once on an IO thread and cached in a companion field shared by
 * every instance, then passed to the main thread, which preselects regions, fills the columns and
 * animates the panel in. The three current-region fields form a chain: a new province resets city
 * and area to their first entries, a new city resets the area, and each change rebuilds only the
 * columns below it. Confirm posts the names and hides the panel, while cancel hides it at once. A
 * hide listener must be set before anything can call hide.
 */
package org.belsaria.pashanhu.user.widget

import android.app.ProgressDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.InputStreamReader

import org.belsaria.pashanhu.Globals
import org.belsaria.pashanhu.common.api.APIResult
import org.belsaria.pashanhu.common.api.ExceptionAction
import org.belsaria.pashanhu.common.data.model.UserProfile
import org.belsaria.pashanhu.common.utils.ViewUtil
import org.belsaria.pashanhu.user.R
import org.belsaria.pashanhu.user.data.UserRepository

/**
 * 地区选择器
 */
class RegionPicker : FrameLayout, View.OnClickListener {

    companion object {
        /**
         * Parsed region tree kept across instances, so only the first picker reads the asset; null
         * or empty means it still has to be read.
         */
        private var MEMORY: List<Region >? = null
    }

    private var mContext: Context ? = null
    private var mPickers : RelativeLayout ? = null
    private var mProvincePicker : JMFNumberPicker ? = null
    private var mCityPicker : JMFNumberPicker ? = null
    private var mAreaPicker : JMFNumberPicker ? = null
    private var mConfirmBtn : Button ? = null
    private var mCancelBtn : Button ? = null

    /**
     * Top level of the tree for this picker; the current province, city and area below are entries
     * of it and of its nested lists, or null where a level has none.
     */
    private var mProvinces : List<Region >? = null
    private var mCurrentProv : Region ?= null
    private var mCurrentCity : Region ?= null
    private var mCurrentArea : Region ?= null

    private var hideListener : OnHideListener ? = null

    /**
     * Names used only for preselection, matched by substring containment in initCurrentRegion.
     */
    private var mCurrentProvinceName : String ?= ""
    private var mCurrentCityName : String ?= ""
    private var mCurrentAreaName : String ?= ""

    private var disposable : Disposable ? = null

    constructor(context : Context): super(context) {
        mContext = context
        init()
    }

    constructor(context : Context, attrs : AttributeSet) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context : Context, attrs : AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init()
    }

    private fun init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_region_picker, this)
        mPickers = findViewById(R.id.pickers)
        mProvincePicker = findViewById(R.id.province)
        mCityPicker = findViewById(R.id.city)
        mAreaPicker = findViewById(R.id.area)

        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard.
        mProvincePicker!!.wrapSelectorWheel = false
        mProvincePicker!!.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        mProvincePicker!!.setDividerColor(R.color.gray_01)

        mCityPicker!!.wrapSelectorWheel = false
        mCityPicker!!.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        mCityPicker!!.setDividerColor(R.color.gray_01)

        mAreaPicker!!.wrapSelectorWheel = false
        mAreaPicker!!.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        mAreaPicker!!.setDividerColor(R.color.gray_01)

        // Wheel values index the list directly because setupPicker numbers entries 0 to size minus
        // one in list order; a province without cities leaves city and area null, and the safe
        // calls pass that null down to blank columns.
        mProvincePicker!!.setOnValueChangedListener { _, _, newVal ->
            mCurrentProv = mProvinces!![newVal]
            mCurrentCity = mCurrentProv!!.getSubRegion(0)
            mCurrentArea = mCurrentCity?.getSubRegion(0)

            setupPicker(mCityPicker, mCurrentProv!!.subRegions, mCurrentCity)
            setupPicker(mAreaPicker, mCurrentCity?.subRegions, mCurrentArea)
        }

        // Only the area column is rebuilt; the province column keeps its position.
        mCityPicker!!.setOnValueChangedListener { _, _, newVal ->
            mCurrentCity = mCurrentProv!!.getSubRegion(newVal)
            mCurrentArea = mCurrentCity!!.getSubRegion(0)

            setupPicker(mAreaPicker, mCurrentCity!!.subRegions, mCurrentArea)
        }

        // The last column has nothing below it, so no rebuild is needed.
        mAreaPicker!!.setOnValueChangedListener { _, _, newVal ->
            mCurrentArea = mCurrentCity!!.getSubRegion(newVal)
        }

        mCancelBtn = findViewById(R.id.cancel)
        mCancelBtn!!.setOnClickListener(this)
        mConfirmBtn = findViewById(R.id.confirm)
        mConfirmBtn!!.setOnClickListener(this)

        // The toast appears only when the cache is empty, which is when the slow asset read is
        // about to happen.
        if (MEMORY == null || MEMORY!!.size == 0) {
            Toast.makeText(mContext, "地区信息加载中...", Toast.LENGTH_SHORT).show()
        }
        // A single value is emitted; if the parsed result is null, for example because the asset
        // text was empty and Gson returned null, the !! throws and the error branch below runs
        // instead.
        disposable = Observable.create <List <Region >>{ e ->
            if (MEMORY == null || MEMORY!!.size == 0) {
                MEMORY = readDataFromFile()
            }
            e.onNext(MEMORY!!)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<Region>> {
                mProvinces = it
                initCurrentRegion()
                popUp()
            }, object : ExceptionAction(Globals.getApplication()) {
                override fun accept(throwable: Throwable) {
                    super.accept(throwable)
                    throwable.printStackTrace()
                    Toast.makeText(mContext, "地区信息加载错误", Toast.LENGTH_SHORT).show()
                    hide()
                }
            })

        // Consuming every touch stops taps on the overlay from reaching the views beneath it.
        setOnTouchListener { _, _ ->
            true
        }
    }

    /**
     * The return sits in finally, so parsing happens even after a read failure, using whatever
     * text was collected before it.
     */
    private fun readDataFromFile(): List<Region>? {
        val sb = StringBuilder()
        try {
            try {
                val inputStream = mContext!!.resources.assets.open("regions.js")
                val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"), 8)
                var line = reader.readLine()
                while (null != line) {
                    sb.append(line + "\n")
                    line = reader.readLine()
                }
                inputStream.close()
                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            val json = sb.toString()
            val listType = object : TypeToken<List<Region>>() {}.type
            return Gson().fromJson<List<Region>>(json, listType)
        }
    }

    /**
     * Picks the first province whose name appears inside the stored province name, then a city and
     * area the same way beneath it; for example a stored name "Hubei Province" matches a province
     * named "Hubei". Levels left unmatched fall back to their first entry.
     */
    private fun initCurrentRegion() {
        for (prov in mProvinces!!) {
            if (mCurrentProvinceName!!.trim().contains(prov.name!!)) {
                mCurrentProv = prov
                for (city in prov.subRegions.orEmpty()) {
                    if (mCurrentCityName!!.trim().contains(city.name!!)) {
                        mCurrentCity = city
                        if (city.subRegions != null) {
                            for (area in city.subRegions!!) {
                                if (mCurrentAreaName!!.trim().contains(area.name!!)) {
                                    mCurrentArea = area
                                    break
                                }
                            }
                        }
                        break
                    }
                }
                // Stops at the first matching province even when no city under it matched.
                break
            }
        }
        if (mCurrentProv == null) {
            mCurrentProv = mProvinces!![0]
        }
        if (mCurrentCity == null) {
            mCurrentCity = mCurrentProv!!.getSubRegion(0)
        }
        if (mCurrentArea == null) {
            mCurrentArea = mCurrentCity?.getSubRegion(0)
        }
        setupPicker(mProvincePicker, mProvinces, mCurrentProv)
        setupPicker(mCityPicker, mCurrentProv!!.subRegions, mCurrentCity)
        setupPicker(mAreaPicker, mCurrentCity?.subRegions, mCurrentArea)
    }

    /**
     * NumberPicker rejects displayed values shorter than its current range, so the max is dropped
     * to 0 before the new array is set. Example: moving from 20 cities to 5 sets max 0, assigns 5
     * names, then sets max 4.
     */
    private fun setupPicker(picker: NumberPicker?, regions: List<Region>?, region: Region?) {
        if (regions == null || regions.size == 0) {
            picker!!.minValue = 0
            picker.maxValue = 0
            val values = arrayOf("")
            picker.displayedValues = values
        } else {
            picker!!.minValue = 0
            picker.maxValue = 0
            val values = regionsToStrings(regions)
            picker.displayedValues = values
            picker.minValue = 0
            picker.maxValue = values.size - 1
            picker.displayedValues = values
            picker.wrapSelectorWheel = false

            // Region does not override equals, so indexOf matches only the same instance taken
            // from this list; an unmatched region gives -1, which falls back to 0.
            var index = if (region == null) 0 else regions.indexOf(region)
            if (index == -1) {
                index = 0
            }
            picker.value = index
        }
    }

    /**
     * Every region's name must be non-null, or the !! throws while the column is being filled.
     */
    private fun regionsToStrings(regions: List<Region>): Array<String> {
        val list = ArrayList<String>()
        for (region in regions) {
            list.add(region.name!!)
        }
        return list.toTypedArray<String>()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel -> {
                hide()
            }
            R.id.confirm -> {
                // The area is sent under the key "region", whereas the profile object calls it
                // area.
                val userProfile = UserProfile()
                userProfile.province = if (mCurrentProv != null) mCurrentProv!!.name else ""
                userProfile.city = if (mCurrentCity != null) mCurrentCity!!.name else ""
                userProfile.area = if (mCurrentArea != null) mCurrentArea!!.name else ""
                val params = JSONObject()
                params.put("province", if (mCurrentProv != null) mCurrentProv!!.name else "")
                params.put("city", if (mCurrentCity != null) mCurrentCity!!.name else "")
                params.put("region", if (mCurrentArea != null) mCurrentArea!!.name else "")
                // The dialog closes in doFinally on success or error, but the picker hides only on
                // success, so it stays open after a failed update.
                val pd = ProgressDialog(getContext())
                pd.show()
                UserRepository.getInstance()
                    .updateProfile(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { pd.dismiss() }
                    .subscribe(Consumer<APIResult> {
                        hide()
                    }, ExceptionAction())
            }
        }
    }

    /**
     * Slides the panel up from 240dp below its resting place over 200 ms; the visibility check
     * keeps a load that finishes while the view is hidden from revealing the panel.
     */
    private fun popUp() {
        if (visibility == View.VISIBLE) {
            mPickers!!.visibility = View.VISIBLE
            val ani = TranslateAnimation(0f, 0f, ViewUtil.dp2px(240f).toFloat(), 0f)
            ani.fillBefore = true
            ani.fillAfter = true
            ani.duration = 200
            mPickers!!.startAnimation(ani)
        }
    }

    fun show() {
        visibility = View.VISIBLE
        popUp()
    }

    /**
     * The listener is told before the animation starts, and the view itself becomes GONE only when
     * the animation ends; fillAfter holds the panel off-screen until clearAnimation runs.
     */
    fun hide() {
        hideListener!!.onHide()
        val ani = TranslateAnimation(0f, 0f, 0f, ViewUtil.dp2px(240f).toFloat())
        ani.fillBefore = true
        ani.fillAfter = true
        ani.duration = 200
        ani.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                mPickers!!.visibility = View.GONE
                visibility = View.GONE
                mPickers!!.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        mPickers!!.startAnimation(ani)
    }

    fun setOnHideListener(listener : OnHideListener) {
        hideListener = listener
    }

    /**
     * Disposes only the tree-loading subscription; the profile update started in onClick is not
     * tracked here.
     */
    fun unsubscribe() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    interface OnHideListener {
        fun onHide()
    }

    /**
     * Node of the region tree, filled by Gson from the asset; the serialized names map the JSON
     * keys to these fields.
     */
    private inner class Region {
        @SerializedName("divisionCode")
        internal var id : String ?= null
        @SerializedName("divisionName")
        internal var name : String ?= null
        @SerializedName("subs")
        var subRegions : List<Region> ?= null
            internal set

        /**
         * Returns null when there is no list or the index is past its end; callers pass 0 or a
         * wheel value, both non-negative.
         */
        fun getSubRegion(index : Int) : Region ? {
            if (subRegions != null && index < subRegions!!.size) {
                return subRegions!![index]
            }
            return null
        }
    }

    /**
     * Maps a wheel value to a region name and gives blank text outside the list, so with three
     * regions a value of 3 shows an empty string.
     */
    private inner class RegionFormatter(private val regionList: List<Region>?) : NumberPicker.Formatter {

        override fun format(value: Int): String? {
            return if (regionList == null || regionList.size == 0 || value < 0 || value > regionList.size - 1) {
                ""
            } else regionList[value].name
        }
    }
}

/*
 * A bottom sheet of three cascading number pickers for province, city and area, backed by a region
 * tree parsed from a bundled JSON asset and cached in a static list shared by every instance.
 * Construction inflates the layout, wires the cascade listeners and loads the tree on an IO
 * thread; back on the main thread the result seeds the current selection, fills the pickers and
 * slides the panel up if the view is visible. Confirm posts the chosen names to the profile API
 * and hides on success, and hide calls the listener from setOnHideListener before sliding the
 * panel out.
 */
package org.belsaria.pashanhu.common.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.common.widget.JMFNumberPicker;

public class RegionPicker extends FrameLayout implements View.OnClickListener {
    /**
     * Parsed region tree shared by all instances; it is loaded when it is null or empty and then
     * reused, so later pickers skip the asset read.
     */
    private static List<Region> MEMORY;

    private JMFNumberPicker mProvincePicker;
    private JMFNumberPicker mCityPicker;
    private JMFNumberPicker mAreaPicker;

    private Button mCancelBtn;
    private Button mConfirmBtn;

    private RelativeLayout mPickers;

    /**
     * Names matched against the tree in initCurrentRegion; init sets them to empty strings and
     * nothing in this class changes them afterwards.
     */
    private String mCurrentProvinceName;
    private String mCurrentCityName;
    private String mCurrentAreaName;
    /**
     * Current selection, read by the cascade listeners and sent on confirm; city and area can be
     * null when a region has no subregions.
     */
    private Region mCurrentProv;
    private Region mCurrentCity;
    private Region mCurrentArea;
    private List<Region> mProvinces;
    private Context mContext;

    /**
     * Subscription for the asset load, released by unsubscribe.
     */
    private Disposable disposable;
    private OnHideListener hideListener;

    public RegionPicker(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RegionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RegionPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        mCurrentProvinceName = "";
        mCurrentCityName = "";
        mCurrentAreaName = "";
        LayoutInflater.from(mContext).inflate(R.layout.view_region_picker, this);
        mPickers = this.findViewById(R.id.pickers);
        mProvincePicker = this.findViewById(R.id.province);
        mCityPicker = this.findViewById(R.id.city);
        mAreaPicker = this.findViewById(R.id.area);

        // Without wrapping the first and last entries stay at the ends, and blocking descendant
        // focus keeps the inner text field from taking focus, so values are chosen by scrolling.
        mProvincePicker.setWrapSelectorWheel(false);
        mProvincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mProvincePicker.setDividerColor(org.belsaria.pashanhu.common.R.color.gray_01);

        mCityPicker.setWrapSelectorWheel(false);
        mCityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mCityPicker.setDividerColor(org.belsaria.pashanhu.common.R.color.gray_01);

        mAreaPicker.setWrapSelectorWheel(false);
        mAreaPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mAreaPicker.setDividerColor(org.belsaria.pashanhu.common.R.color.gray_01);

        // A new province resets city and area to the first entries under it and rebuilds both
        // lower pickers; a province without cities leaves both showing a single blank entry.
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurrentProv = mProvinces.get(newVal);
                mCurrentCity = mCurrentProv.getSubRegion(0);
                mCurrentArea = mCurrentCity == null ? null : mCurrentCity.getSubRegion(0);
                setupPicker(mCityPicker, mCurrentProv.getSubRegions(), mCurrentCity);
                setupPicker(mAreaPicker, mCurrentCity == null ? null : mCurrentCity.getSubRegions(), mCurrentArea);
            }
        });
        // The city picker can only change value when it holds real entries, so mCurrentCity is
        // non-null here; the area picker is rebuilt from the new city's first area.
        mCityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurrentCity = mCurrentProv.getSubRegion(newVal);
                mCurrentArea = mCurrentCity.getSubRegion(0);
                setupPicker(mAreaPicker, mCurrentCity.getSubRegions(), mCurrentArea);
            }
        });
        mAreaPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurrentArea = mCurrentCity.getSubRegion(newVal);
            }
        });

        mCancelBtn = findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(this);

        mConfirmBtn = findViewById(R.id.confirm);
        mConfirmBtn.setOnClickListener(this);

        // The loading toast appears only while the shared cache is empty, so it shows for the
        // first picker or after a failed load.
        if (MEMORY == null || MEMORY.size() == 0) {
            Toast.makeText(mContext, "地区信息加载中...", Toast.LENGTH_SHORT).show();
        }
        // 加载省级联动json数据
        disposable = Observable
                .create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        // Runs on an IO thread. If parsing failed MEMORY stays null, and RxJava 2
                        // turns a null onNext into an error, so the error consumer below shows a
                        // toast and hides.
                        if (MEMORY == null || MEMORY.size() == 0) {
                            MEMORY = readDataFromFile();
                        }
                        emitter.onNext(MEMORY);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // On the main thread, match the stored names and fill the pickers, then
                        // slide up if already visible.
                        mProvinces = (List<Region>) o;
                        initCurrentRegion();
                        popUp();
                    }
                }, new ExceptionAction(Globals.getApplication()) {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        super.accept(throwable);
                        throwable.printStackTrace();
                        Toast.makeText(mContext, "地区信息加载错误", Toast.LENGTH_SHORT).show();
                        hide();
                    }
                });

        // Consuming every touch keeps taps on the overlay from reaching the views beneath it.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 解析省市区的JSON数据
     */
    private List<Region> readDataFromFile() {
        List<Region> provinceList = null;
        try {
            // The asset is read as UTF-8 and the joined text is parsed by Gson as a JSON array of
            // Region; any failure is printed and null is returned.
            InputStream is = mContext.getResources().getAssets().open("regions.js");
            BufferedReader bf = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line + '\n');       //每读取一次，就加一个换行符
            }
            is.close();
            bf.close();
            String region = sb.toString();

            Type type = new TypeToken<List<Region>>() {}.getType();
            provinceList = new Gson().fromJson(region, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinceList;
    }

    /**
     * 初始化当前选择的省市区
     */
    private void initCurrentRegion() {
        // Takes the first province whose name is contained in the stored province name, then the
        // first matching city and area inside it; each level is searched only if the level above
        // matched.
        for (Region province : this.mProvinces) {
            if (mCurrentProvinceName.trim().contains(province.name)) {
                mCurrentProv = province;
                for (Region city : province.subRegions == null ? Collections.<Region>emptyList() : province.subRegions) {
                    if (mCurrentCityName.trim().contains(city.name)) {
                        mCurrentCity = city;
                        if (city.subRegions != null) {
                            for (Region area : city.subRegions) {
                                if (mCurrentAreaName.trim().contains(area.name)) {
                                    mCurrentArea = area;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Fallbacks when nothing matched: the first province, its first city and that city's first
        // area. City and area stay null if their lists are missing or empty.
        if (mCurrentProv == null) {
            mCurrentProv = mProvinces.get(0);
        }
        if (mCurrentCity == null) {
            mCurrentCity = mCurrentProv.getSubRegion(0);
        }
        if (mCurrentArea == null && mCurrentCity != null) {
            mCurrentArea = mCurrentCity.getSubRegion(0);
        }

        setupPicker(mProvincePicker, mProvinces, mCurrentProv);
        setupPicker(mCityPicker, mCurrentProv.getSubRegions(), mCurrentCity);
        setupPicker(mAreaPicker, mCurrentCity == null ? null : mCurrentCity.getSubRegions(), mCurrentArea);
    }

    private void setupPicker(NumberPicker picker, List<Region> regions, Region current) {
        // A null or empty list shows one blank entry with the range 0..0.
        if (regions == null || regions.size() == 0) {
            picker.setMinValue(0);
            picker.setMaxValue(0);
            String[] displayedValues = {""};
            picker.setDisplayedValues(displayedValues);
        } else {
            // The range is collapsed to 0..0 before the displayed values are swapped, so the old
            // range is never checked against a shorter new array, e.g. when switching from 20
            // cities to 3. Only then is the range widened to the new length.
            picker.setMinValue(0);
            picker.setMaxValue(0);
            String[] values = regionsToStrings(regions);
            picker.setDisplayedValues(values);
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
            picker.setWrapSelectorWheel(false);
            int index;
            if (current == null) {
                index = 0;
            } else {
                // indexOf uses Region's inherited identity equals. The current region normally
                // comes from the same list and is found; anything else falls back to index 0.
                index = regions.indexOf(current);
                if (index == -1) index = 0;
            }
            picker.setValue(index);
        }
    }

    private String[] regionsToStrings(List<Region> regions) {
        List<String> strings = new ArrayList<>();
        for (Region region : regions) {
            strings.add(region.name);
        }
        return strings.toArray(new String[strings.size()]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                hide();
                break;
            // Sends the three names, empty for any missing level, with the area under the key
            // "region". doFinally dismisses the progress dialog on success and on error, and the
            // sheet hides only after a successful response.
            case R.id.confirm:
                UserProfile user = new UserProfile();
                user.setProvince(mCurrentProv == null ? "" : mCurrentProv.name);
                user.setCity(mCurrentCity == null ? "" : mCurrentCity.name);
                user.setArea(mCurrentArea == null ? "" : mCurrentArea.name);

                JSONObject params = new JSONObject();
                params.put("province", mCurrentProv == null ? "" : mCurrentProv.name);
                params.put("city", mCurrentCity == null ? "" : mCurrentCity.name);
                params.put("region", mCurrentArea == null ? "" : mCurrentArea.name);

                ProgressDialog pd = new ProgressDialog(getContext());
                pd.show();
                JMFApi.editProfile(params)
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                pd.dismiss();
                            }
                        })
                        .subscribe(new Consumer<APIResult>() {
                            @Override
                            public void accept(@NonNull APIResult apiResult) throws Exception {
                                hide();
                            }
                        }, new ExceptionAction());

                break;
        }
    }

    /**
     * Slides the picker panel up from one pickers_height below its place over 200 ms; it is
     * skipped while the view is not visible, so a load that finishes before show() does not
     * animate.
     */
    private void popUp() {
        if (getVisibility() == VISIBLE) {
            mPickers.setVisibility(VISIBLE);
            Animation ani = new TranslateAnimation(
                    0, 0f, mContext.getResources().getDimension(R.dimen.pickers_height), 0);
            ani.setFillBefore(true);
            ani.setFillAfter(true);
            ani.setDuration(200);
            mPickers.startAnimation(ani);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        popUp();
    }

    /**
     * Calls the listener at once, so one must be set beforehand. It then slides the panel down by
     * pickers_height; fillAfter holds it off screen until the end, when panel and view turn GONE
     * and the animation is cleared so a later popUp starts fresh.
     */
    public void hide() {
        hideListener.onHide();

        Animation ani = new TranslateAnimation(0, 0f, 0,
                mContext.getResources().getDimension(R.dimen.pickers_height));
        ani.setFillBefore(true);
        ani.setFillAfter(true);
        ani.setDuration(200);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPickers.setVisibility(GONE);
                setVisibility(GONE);
                mPickers.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mPickers.startAnimation(ani);
    }

    private class RegionFormatter implements NumberPicker.Formatter {
        private List<Region> regionList;

        public RegionFormatter(List<Region> regionList) {
            this.regionList = regionList;
        }

        @Override
        public String format(int value) {
            if (regionList == null || regionList.size() == 0) return "";
            if (value >= 0 && value <= regionList.size() - 1) {
                return regionList.get(value).name;
            }
            return "";
        }
    }

    /**
     * Node of the region tree as stored in the asset: code, name and child list under the JSON
     * keys shown; leaf regions have a null or empty child list.
     */
    private class Region {
        @SerializedName("divisionCode")
        String id;
        @SerializedName("divisionName")
        String name;
        @SerializedName("subs")
        List<Region> subRegions;

        /**
         * Returns null for a missing list or an index past its end, e.g. getSubRegion(0) on a
         * leaf.
         */
        public Region getSubRegion(int index) {
            return subRegions != null && index < subRegions.size() ? subRegions.get(index) : null;
        }

        public List<Region> getSubRegions() {
            return subRegions;
        }
    }

    public interface OnHideListener {
        void onHide();
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    /**
     * Disposes the asset-load subscription if it is still active, so its callbacks no longer touch
     * this view.
     */
    public void unsubscribe() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

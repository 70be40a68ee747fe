/*
 * A three-column province, city and area picker filled from a JSON region tree. On construction it
 * starts loading on an IO thread and shows a progress bar. The tree is parsed once into a static
 * cache that every later instance reuses. On the main thread the result becomes mProvinces: the
 * starting selection is chosen, the three pickers are filled, and the pickers fade in over the
 * spinner. Each column's change listener updates the current Region fields and refills the columns
 * to its right. The getters read names from those fields for callers such as AddressPickerDialog.
 */
package org.belsaria.pashanhu.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.api.ExceptionAction;

public class AddressWheelView extends FrameLayout {

  private AddressColumnPicker mProvincePicker;
  private AddressColumnPicker mCityPicker;
  private AddressColumnPicker mAreaPicker;
  /**
   * Top level of the region tree. It stays null until loading succeeds, and the listeners and
   * initCurrentRegion need it set.
   */
  private List<Region> mProvinces;
  /**
   * The selected node at each level. A null here makes the matching getter return an empty string.
   */
  private Region mCurrentProv;
  private Region mCurrentCity;
  private Region mCurrentArea;
  private ProgressBar loadingView;
  private Context mContext;
  private Disposable loadingAddressDisposable;
  private LinearLayout pickersLayout;
  /**
   * Names that initCurrentRegion tries to match against the tree to choose the starting selection.
   */
  private String mCurrentProvinceName;
  private String mCurrentCityName;
  private String mCurrentAreaName;
  /**
   * Process-wide cache shared by all instances. A failed read leaves it null, so the next instance
   * tries to read the file again.
   */
  private static List<Region> MEMORY;

  public AddressWheelView(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public AddressWheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public AddressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    init();
  }

  private void init() {
    mCurrentProvinceName = "";
    mCurrentCityName = "";
    mCurrentAreaName = "";

    LayoutInflater.from(mContext).inflate(R.layout.view_region_picker_wheel, this);

    mProvincePicker = (AddressColumnPicker)findViewById(R.id.province);
    mCityPicker = (AddressColumnPicker)findViewById(R.id.city);
    mAreaPicker = (AddressColumnPicker)findViewById(R.id.area);
    loadingView = (ProgressBar)findViewById(R.id.loading);
    pickersLayout = (LinearLayout)findViewById(R.id.pickers);

    // Tints the spinner gray by multiplying its drawable's colors.
    loadingView.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

    mProvincePicker.setWrapSelectorWheel(false);
    mProvincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    mProvincePicker.setDividerColor(R.color.gray_03);
    mCityPicker.setWrapSelectorWheel(false);
    mCityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    mCityPicker.setDividerColor(R.color.gray_03);
    mAreaPicker.setWrapSelectorWheel(false);
    mAreaPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    mAreaPicker.setDividerColor(R.color.gray_03);

    // setup wheel pickers
    mProvincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
      // When the province changes, the city and area drop back to the first entry of their new
      // lists, and both columns to the right are rebuilt.
      mCurrentProv = mProvinces.get(newVal);
      mCurrentCity = mCurrentProv.getSubRegion(0);
      mCurrentArea = mCurrentCity.getSubRegion(0);

      setupPicker(mCityPicker, mCurrentProv.getSubRegions(), mCurrentCity);
      setupPicker(mAreaPicker, mCurrentCity.getSubRegions(), mCurrentArea);
    });

    mCityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
      // When the city changes, only the area column is rebuilt, and the area resets to its first
      // entry.
      mCurrentCity = mCurrentProv.getSubRegion(newVal);
      mCurrentArea = mCurrentCity.getSubRegion(0);
      setupPicker(mAreaPicker, mCurrentCity.getSubRegions(), mCurrentArea);
    });

    // When the area changes, only the current area field is updated, since no column depends on
    // it.
    mAreaPicker.setOnValueChangedListener(
        (picker, oldVal, newVal) -> mCurrentArea = mCurrentCity.getSubRegion(newVal));

    if (MEMORY == null || MEMORY.size() == 0) {
      Log.d("AddressWheelView", "正在加载地区信息");
    }
    // Reading and parsing happen on an IO thread and the result is handled on the main thread.
    // After the first successful load, the cache is returned without touching the file.
    loadingAddressDisposable = Observable.create(emitter -> {
      if (MEMORY == null || MEMORY.size() == 0) {
        MEMORY = readDataFromFile();
      }
      emitter.onNext(MEMORY);
    })
                                         .subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
                                         .observeOn(AndroidSchedulers.mainThread())
                                         .subscribe((o) -> {
                                           // Runs on the main thread, so it is safe to touch the
                                           // pickers here.
                                           mProvinces = (List<Region>)o;
                                           initCurrentRegion();
                                           showPickersLayout();
                                         }, new ExceptionAction(Globals.getApplication()) {
                                           // On error the spinner is hidden and a toast is shown,
                                           // and the pickers stay hidden.
                                           @Override public void accept(@NonNull Throwable throwable)
                                               throws Exception {
                                             super.accept(throwable);
                                             throwable.printStackTrace();
                                             loadingView.setVisibility(GONE);
                                             Toast.makeText(mContext, "地区信息加载错误", Toast.LENGTH_SHORT)
                                                  .show();
                                           }
                                         });
    // Consumes any touch that no picker handles, so it stops here instead of reaching views behind
    // this one.
    setOnTouchListener((v, event) -> {
      return true;
    });
  }

  /**
   * Cross-fades over 200 ms. The spinner is set GONE only when its fade ends, and the pickers
   * start fully transparent before they fade in.
   */
  private void showPickersLayout() {
    loadingView.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        loadingView.setVisibility(GONE);
      }
    }).start();
    pickersLayout.setAlpha(0);
    pickersLayout.setVisibility(VISIBLE);
    pickersLayout.animate().alpha(1).setDuration(200).start();
  }

  /**
   * Reads the regions.js asset as UTF-8 text and uses Gson to parse it into a list of Region. Any
   * exception is printed, and the method returns null.
   */
  private List<Region> readDataFromFile() {
    List<Region> result = null;
    try {
      InputStream is = mContext.getResources().getAssets().open("regions.js");
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      is.close();
      reader.close();
      String json = sb.toString();
      Gson gson = new Gson();
      Type type = new TypeToken<List<Region>>() {
      }.getType();
      result = gson.fromJson(json, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Picks the first province whose name appears within mCurrentProvinceName, then looks for a city
   * and an area the same way inside it. Each level that is still unmatched falls back to index 0
   * of its parent, and then all three columns are filled.
   */
  private void initCurrentRegion() {
    for (Region p : mProvinces) {
      if (mCurrentProvinceName.trim().contains(p.name)) {
        mCurrentProv = p;
        for (Region c : p.subRegions) {
          if (mCurrentCityName.trim().contains(c.name)) {
            mCurrentCity = c;
            if (c.subRegions == null) {
              break;
            }
            for (Region a : c.subRegions) {
              if (mCurrentAreaName.trim().contains(a.name)) {
                mCurrentArea = a;
                break;
              }
            }
            break;
          }
        }
        break;
      }
    }

    // Fallback for when no province name matched.
    if (mCurrentProv == null) {
      mCurrentProv = mProvinces.get(0);
    }
    if (mCurrentCity == null) {
      mCurrentCity = mCurrentProv.getSubRegion(0);
    }
    if (mCurrentArea == null) {
      mCurrentArea = mCurrentCity.getSubRegion(0);
    }

    setupPicker(mProvincePicker, mProvinces, mCurrentProv);
    setupPicker(mCityPicker, mCurrentProv.getSubRegions(), mCurrentCity);
    setupPicker(mAreaPicker, mCurrentCity.getSubRegions(), mCurrentArea);
  }

  /**
   * Fills one column and selects the given region. An empty or null list shows a single blank
   * entry.
   */
  private void setupPicker(NumberPicker picker, List<Region> regions, Region current) {
    if (regions == null || regions.size() == 0) {
      picker.setMinValue(0);
      picker.setMaxValue(0);
      picker.setDisplayedValues(new String[] { "" });
    } else {
      // NumberPicker rejects a display array shorter than its current range. Shrinking the range
      // to one value first lets a shorter list replace a longer one, for example going from 10
      // cities to 3, before the real range is set.
      picker.setMinValue(0);
      picker.setMaxValue(0);
      String[] display = regionsToStrings(regions);
      picker.setDisplayedValues(display);
      picker.setMinValue(0);
      picker.setMaxValue(display.length - 1);
      picker.setDisplayedValues(display);
      picker.setWrapSelectorWheel(false);
      int index;
      if (current == null) {
        index = 0;
      } else {
        // Region does not override equals, so indexOf matches by identity. A region from another
        // list gives -1, which becomes 0.
        index = regions.indexOf(current);
        if (index == -1) {
          index = 0;
        }
      }
      picker.setValue(index);
    }
  }

  private String[] regionsToStrings(List<Region> regions) {
    List<String> result = new ArrayList<>();
    for (Region r : regions) {
      result.add(r.name);
    }
    return result.toArray(new String[result.size()]);
  }

  public String getCurrentProvince() {
    return mCurrentProv != null ? mCurrentProv.name : "";
  }

  public String getCurrentCity() {
    return mCurrentCity != null ? mCurrentCity.name : "";
  }

  public String getCurrentArea() {
    return mCurrentArea != null ? mCurrentArea.name : "";
  }

  /**
   * Disposing the load stops its result from being delivered to a view that is no longer attached.
   */
  @Override protected void onDetachedFromWindow() {
    if (loadingAddressDisposable != null && !loadingAddressDisposable.isDisposed()) {
      loadingAddressDisposable.dispose();
    }
    super.onDetachedFromWindow();
  }

  /**
   * One node of the region tree. The JSON keys divisionCode, divisionName and subs map to these
   * fields.
   */
  private class Region {
    @SerializedName("divisionCode") String id;
    @SerializedName("divisionName") String name;
    @SerializedName("subs") List<Region> subRegions;

    /**
     * Returns null when there are no subregions or the index is past the end, which the callers
     * treat as having no selection.
     */
    public Region getSubRegion(int index) {
      if (subRegions == null || index >= subRegions.size()) {
        return null;
      }
      return subRegions.get(index);
    }

    public List<Region> getSubRegions() {
      return subRegions;
    }
  }
}

/*
 * Keeps the Application handed in at startup and answers app-wide lookups from it. Version name
 * and code are read from the package manager on first use and cached in static fields. Display
 * metrics come from the default display, and the channel id comes from manifest meta-data.
 * setApplication must run first, because getVersionName, getVersionCode and getDisplayMetrics all
 * dereference the stored application. getChannelID is the exception and uses the Application
 * passed to it.
 */
package org.belsaria.pashanhu;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Globals {

  private static Application sApplication;

  private static int mVersionCode;
  private static String mVersionName;

  public static void setApplication(Application application) {
    sApplication = application;
  }

  public static Application getApplication() {
    return sApplication;
  }

  public static String getVersionName() {
    // The name is cached only after a successful lookup. If the lookup fails, the field stays
    // empty, this call returns null, and the next call tries again.
    if (TextUtils.isEmpty(mVersionName)) {
      PackageManager pm = sApplication.getPackageManager();
      PackageInfo pi = null;
      try {
        pi = pm.getPackageInfo(sApplication.getPackageName(), 0);
        mVersionName = pi.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return mVersionName;
  }

  public static int getVersionCode() {
    // Zero doubles as "not loaded yet", so an app whose version code really is 0 would query the
    // package manager on every call.
    if (mVersionCode == 0) {
      PackageManager pm = sApplication.getPackageManager();
      PackageInfo pi = null;
      try {
        pi = pm.getPackageInfo(sApplication.getPackageName(), 0);
        mVersionCode = pi.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return mVersionCode;
  }

  public static DisplayMetrics getDisplayMetrics() {
    WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    // A fresh DisplayMetrics is filled on each call, so callers get current values and nothing is
    // cached.
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    return metrics;
  }

  public static String getChannelID(Application application) {
    try {
      ApplicationInfo appInfo = application.getPackageManager()
              .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
      if (appInfo.metaData != null && appInfo.metaData.containsKey("CHANNEL_ID")) {
        return appInfo.metaData.getString("CHANNEL_ID");
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Returned both when the package lookup fails and when the meta-data has no CHANNEL_ID key.
    return "general";
  }
}

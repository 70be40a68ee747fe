package org.belsaria.pashanhu.common.log;

import android.util.Log;

/**
 * App-wide log wrapper; every line goes out under one tag.
 */
public class JMFLog {
  private static final String TAG = "JMF";

  public static void d(String message) {
    Log.d(TAG, String.valueOf(message));
  }

  public static void e(String message) {
    Log.e(TAG, String.valueOf(message));
  }
}

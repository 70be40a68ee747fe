package org.belsaria.pashanhu.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;

import org.belsaria.pashanhu.JMFApplication;
import org.belsaria.pashanhu.data.UserProfile;

public class UserUtils {

  private static UserProfile sUserProfile;

  /**
   * Writes each declared field of the profile as a string under its field name. A non-String field
   * throws on the cast, is logged and is skipped. The cached profile from load() is cleared here so
   * the next load() reads the stored values.
   */
  public static void save(UserProfile userProfile) {
    SharedPreferences sp =
        JMFApplication.getInstance().getSharedPreferences("user_profile", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    for (Field field : userProfile.getClass().getDeclaredFields()) {
      try {
        field.setAccessible(true);
        editor.putString(field.getName(), (String) field.get(userProfile));
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("UserUtils", field.getName() + " save error!!!");
      }
    }
    // commit() writes synchronously on the calling thread.
    editor.commit();
    sUserProfile = null;
  }

  public static UserProfile load() {
    // The first load is cached for the process until save() clears it.
    if (sUserProfile != null) {
      return sUserProfile;
    }

    SharedPreferences sp =
        JMFApplication.getInstance().getSharedPreferences("user_profile", Context.MODE_PRIVATE);

    UserProfile userProfile = new UserProfile();
    Field[] fields = userProfile.getClass().getDeclaredFields();

    String value;
    for (Field field : fields) {
      value = sp.getString(field.getName(), "");

      // Empty strings are skipped, so such fields keep their defaults. A stored "" cannot be told
      // from a missing key.
      if (value.length() != 0) {
        field.setAccessible(true);
        try {
          field.set(userProfile, value);
        } catch (Exception e) {
          e.printStackTrace();
          Log.e("UserUtils", field.getName() + " read error!!!");
        }
      }
    }

    sUserProfile = userProfile;
    return userProfile;
  }
}

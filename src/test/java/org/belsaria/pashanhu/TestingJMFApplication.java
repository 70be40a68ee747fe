package org.belsaria.pashanhu;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import java.lang.reflect.Field;

/**
 * The app as a tester runs it against the backend stand-in: before start-up reads its settings,
 * the app's own environment switch (the Hawk key "isProduction" that the debug page writes) is set
 * to the testing environment.
 */
public class TestingJMFApplication extends JMFApplication {

  @Override
  public void onCreate() {
    // Static singletons outlive a Robolectric test; a new test is a fresh process.
    resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
    resetStatic("org.belsaria.pashanhu.biz.login.manage.JMFAccountManager", "sInstance");
    Hawk.init(this).setEncryption(new NoEncryption()).build();
    Hawk.put("isProduction", false);
    beforeStart();
    super.onCreate();
  }

  /** State a previous run left behind, stored before start-up. */
  protected void beforeStart() {
  }

  private static void resetStatic(String className, String field) {
    try {
      Field f = Class.forName(className).getDeclaredField(field);
      f.setAccessible(true);
      f.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}

package org.belsaria.pashanhu;

import java.lang.reflect.Field;

/**
 * The app as it starts in a new process. Robolectric keeps static state between tests, so the
 * singletons that live for the process are cleared before start-up.
 */
public class FreshJMFApplication extends JMFApplication {

  @Override
  public void onCreate() {
    resetStatic("im.ycz.zrouter.ZRouter", "sInstance");
    resetStatic("org.belsaria.pashanhu.biz.login.manage.JMFAccountManager", "sInstance");
    super.onCreate();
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

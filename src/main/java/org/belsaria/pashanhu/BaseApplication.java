package org.belsaria.pashanhu;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: publishes the instance through Globals and getInstance(), then
 * lets the subclass run its start-up work in initialize().
 */
public abstract class BaseApplication extends Application {

  private static BaseApplication sInstance;

  public static BaseApplication getInstance() {
    return sInstance;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sInstance = this;
    Globals.setApplication(this);
    initialize();
  }

  public int getVersionCode() {
    return Globals.getVersionCode();
  }

  public abstract void initialize();
}

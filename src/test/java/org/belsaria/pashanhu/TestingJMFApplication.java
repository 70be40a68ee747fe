package org.belsaria.pashanhu;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

/**
 * The app as a tester runs it against the backend stand-in: before start-up reads its settings,
 * the app's own environment switch (the Hawk key "isProduction" that the debug page writes) is set
 * to the testing environment.
 */
public class TestingJMFApplication extends FreshJMFApplication {

  @Override
  public void onCreate() {
    Hawk.init(this).setEncryption(new NoEncryption()).build();
    Hawk.put("isProduction", false);
    beforeStart();
    super.onCreate();
  }

  /** State a previous run left behind, stored before start-up. */
  protected void beforeStart() {
  }
}

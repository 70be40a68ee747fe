/*
 * Drives home as a signed-in user and checks its bottom tab bar from start to end. It checks the
 * five titled tabs and the fragments behind three of them. It checks that the string "tab" extra
 * selects a tab both at launch and through a later new intent. It also checks that back returns to
 * the first tab and that the unread dot appears on the message tab. After each new intent or key
 * press the main looper is idled, so the posted tab switch has run before its state is read.
 */
package org.belsaria.pashanhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;


import org.belsaria.pashanhu.message.MessageHubFragment;
import org.belsaria.pashanhu.topic.list.TopicListFragment;
import org.belsaria.pashanhu.user.ui.UserProfileFragment;
import org.belsaria.pashanhu.view.BottomPageTabLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Home with its five bottom tabs; the "tab" extra selects one, back returns to the first, and
 * unread messages show the dot on the message tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class HomeTest {

  /**
   * The Robolectric application, used only as the context for explicit intents to HomeActivity.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The rule supplies the sign-in, the activity start and the polling helper used below.
   */
  @Rule
  public final AppTestEnv env = new AppTestEnv();

  @Test
  public void fiveTabs_theTabExtraSelects_backReturnsToTheFirst_unreadShowsTheDot() {
    // Signing in before start gives the message tab an account whose unread count can arrive.
    env.loggedIn("13800000077");
    // The extra is the string "3", not an int; it selects index 3, the message tab.
    Intent intent = new Intent(app, HomeActivity.class).putExtra("tab", "3");
    ActivityController<HomeActivity> controller =
        env.start(HomeActivity.class, intent);
    HomeActivity home = controller.get();
    BottomPageTabLayout tabs = home.findViewById(R.id.home_tabs);

    String[] titles = {"首页", "项目", "动态", "消息", "我"};
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], tabs.getTabItem(i).getTitle());
    }
    // A null at index 5, which is titles.length, shows the bar holds exactly the five titled tabs.
    assertNull(tabs.getTab(titles.length));
    assertTrue(tabs.getTabItem(2).getFragment() instanceof TopicListFragment);
    assertTrue(tabs.getTabItem(3).getFragment() instanceof MessageHubFragment);
    assertTrue(tabs.getTabItem(4).getFragment() instanceof UserProfileFragment);
    // The launch extra must both select index 3 and make that tab's fragment visible.
    assertEquals(3, tabs.getSelectedTabPosition());
    assertTrue(tabs.getTabItem(3).getFragment().isVisible());

    // A new user has the backend's welcome messages unread.
    View messageTab = tabs.getTabItem(3).getTabItemView();
    View dot = messageTab.findViewById(org.belsaria.pashanhu.uikit.R.id.reddot);
    // The unread count arrives asynchronously, so the dot is polled until visible instead of
    // asserted once.
    AppTestEnv.waitUntil(() -> dot.getVisibility() == View.VISIBLE);

    // newIntent reaches the running activity, so the "1" extra must re-select a tab without
    // recreating home.
    controller.newIntent(new Intent(app, HomeActivity.class).putExtra("tab", "1"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, tabs.getSelectedTabPosition());
    assertTrue(tabs.getTabItem(1).getFragment().isVisible());

    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // A true return means back was consumed to switch to tab 0 instead of closing home.
    assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, tabs.getSelectedTabPosition());
    assertTrue(tabs.getTabItem(0).getFragment().isVisible());
    // Only the selected tab's fragment is visible, so tab 1's fragment is hidden after going back.
    assertFalse(tabs.getTabItem(1).getFragment().isVisible());
  }
}

/*
 * Checks the red dot on the home screen's message tab (index 3) and that a message box link routes
 * to Home with that tab selected. The first test waits for the dot, reads both messages by tapping
 * their rows, waits until the server counts none unread, then pauses and resumes Home and expects
 * the dot gone. The second goes through the router, starts the activity the router queued, and
 * hands the intent it produced to Home.
 */
package org.belsaria.pashanhu.message;

import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.uikit.BottomTabLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The message tab's red dot; message box links open the message tab. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class UnreadDotTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void messageTabShowsARedDotUntilTheMessagesAreRead() {
        env.loggedIn("13800000131");
        ActivityController<HomeActivity> home = env.start(HomeActivity.class, null);
        BottomTabLayout tabs = home.get().findViewById(org.belsaria.pashanhu.R.id.home_tabs);
        // Index 3 is the message tab; its view holds the dot.
        View tab = tabs.getTabItem(3).getTabItemView();
        View dot = tab.findViewById(R.id.reddot);
        // The dot shows once the unread count for the logged-in account has loaded.
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        // The user opens the message tab and reads both messages, then comes back to the app.
        tabs.select(3);
        idle();
        RecyclerView list = home.get().getSupportFragmentManager()
                .findFragmentByTag(MessageHubFragment.class.getName()).getView().findViewById(R.id.list);
        // The count includes the header at position 0, so the two messages sit at positions 1 and
        // 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        for (int position = 1; position <= 2; position++) {
            // The fixed-size layout is repeated before each lookup so a holder exists at that
            // position.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        // The reads reach the server later than the clicks; the server's unread count must be 0
        // before Home checks it again.
        waitUntil(() -> env.server.unreadCount(env.loginService().getCurrentUser().getUserName()) == 0);
        // The dot is expected to clear only after this pause and resume.
        home.pause().resume();

        waitUntil(() -> dot.getVisibility() == View.GONE);
        // Home stays on the message tab after resuming.
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void messageBoxLinkOpensTheMessageTab() {
        Nav.from(env.app).to(JMFEnvironment.getDomainWithScheme() + "/app/message_box.html");
        // Starting the router activity runs the route; the intent it then starts is the one taken
        // for Home.
        env.startNext(ZRouteActivity.class);
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HomeActivity> home = env.start(HomeActivity.class, intent);

        assertEquals(3, ((BottomTabLayout) home.get().findViewById(org.belsaria.pashanhu.R.id.home_tabs))
                .getSelectedTabPosition());
    }
}

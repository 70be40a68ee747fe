/*
 * Exercises the message tab fragment against the test server: the login prompt, paging, retry
 * after a failed page, refreshing an empty box, tapping, deleting and accepting an invitation.
 * Each test logs an account in (or not), opens the tab as HomeActivity would and waits for the
 * adapter's data items to reach an exact count. Rows are driven through row, which lays the list
 * out at a fixed size so view holders exist. replyTo seeds messages by having another account
 * comment, which leaves that account logged in, so tests log the reader back in afterwards.
 * Assertions then read the server's recorded requests and message flags.
 */
package org.belsaria.pashanhu.message;

import static org.belsaria.pashanhu.AppTestEnv.await;
import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.common.ui.paginating.HFRecyclerView;
import org.belsaria.pashanhu.message.data.MessageRepository;
import org.belsaria.pashanhu.message.data.Msg;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The message tab and what a user does with its messages. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class MessageHubTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** Logged out the tab asks to log in; after login it lists the user's system box. */
    @Test
    public void tabAsksToLogInThenListsTheSystemBox() {
        // Opened before any login, so the tab starts in its logged-out state.
        Fragment tab = openMessageTab();
        View root = tab.getView();
        View prompt = root.findViewById(R.id.empty_result);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("登录后查看消息 ~", ((TextView) prompt.findViewById(R.id.tv_error_message)).getText().toString());
        // While logged out, pull-to-refresh is disabled, so the prompt's button is the only way
        // forward.
        assertFalse(root.findViewById(R.id.pull_to_refresh).isEnabled());

        Button login = prompt.findViewById(R.id.btn_error_action);
        assertEquals("登录/注册", login.getText().toString());
        login.performClick();
        // The button opens the web login page rather than a native screen.
        assertEquals(JMFEnvironment.getDomainWithScheme() + "/app/login.html", env.nextOpenedUrl());

        String userName = env.loggedIn("13800000101").getUser().getUserName();
        // Back on the tab (HomeActivity hides and shows its tabs).
        tab.getFragmentManager().beginTransaction().hide(tab).commitNow();
        // Hiding and showing the tab, as HomeActivity does when switching tabs, gives the tab its
        // chance to notice the login made outside it.
        tab.getFragmentManager().beginTransaction().show(tab).commitNow();
        // A newly logged-in account's box holds two messages on the server, so two data items mean
        // the list loaded.
        List<?> items = waitForItems(tab, 2);

        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(root.findViewById(R.id.pull_to_refresh).isEnabled());
        // The first row's id matches the server's first message, so the list keeps the server's
        // order.
        assertEquals(env.server.messages(userName).get(0).getLongValue("msg_id"), ((Msg) items.get(0)).id);
        assertEquals("system", env.server.lastRequest("/api/msgbox/dialog").param("type"));
        assertEquals(userName, env.server.lastRequest("/api/msgbox/dialog").param("username"));

        // Pull to refresh asks for the first page again.
        int before = env.server.requests("/api/msgbox/dialog").size();
        ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        // Polling for a new request rather than for the items, since a refresh can return the same
        // list.
        waitUntil(() -> env.server.requests("/api/msgbox/dialog").size() > before);
        // A refresh starts again from page 1, not from the next page.
        assertEquals("1", env.server.lastRequest("/api/msgbox/dialog").param("page_num"));
    }

    /** Reaching the end of the list loads the next page; an empty page ends the list. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        Account reader = env.loggedIn("13800000105");
        String readerName = reader.getUser().getUserName();
        // Another user's 19 replies fill the reader's box past one page (20).
        replyTo(readerName, 19);
        // replyTo left the replying account logged in, so the reader logs in again before the tab
        // opens.
        env.login("13800000105");

        Fragment tab = openMessageTab();
        // The box holds 21 messages (two seeded plus 19 replies), but the first page stops at 20,
        // leaving one for page 2.
        waitForItems(tab, 20);
        HFRecyclerView list = tab.getView().findViewById(R.id.list);
        // Bringing the last row into view lays the list out; the large scroll that follows reaches
        // its end, which asks for page 2.
        row(tab, 20);
        list.scrollBy(0, 100000);
        // 21 items: page 2 brought the one remaining message.
        waitForItems(tab, 21);
        assertEquals("2", env.server.lastRequest("/api/msgbox/dialog").param("page_num"));

        row(tab, 21);
        list.scrollBy(0, 100000);
        // Page 3 comes back empty, which marks the list as ended without adding items.
        waitUntil(() -> list.isEnd());
        assertEquals("3", env.server.lastRequest("/api/msgbox/dialog").param("page_num"));
        assertEquals(21, dataItems(tab).size());
    }

    /** A page that failed to load is asked for again, not skipped. */
    @Test
    public void aFailedPageIsLoadedAgain() {
        Account reader = env.loggedIn("13800000108");
        String readerName = reader.getUser().getUserName();
        replyTo(readerName, 19);
        // login returns the reader's account again; its token is the one the server expires below.
        reader = env.login("13800000108");
        Fragment tab = openMessageTab();
        waitForItems(tab, 20);

        // The session expires: page 2 fails and the app asks the user to log in again.
        env.server.expireToken(reader.getAccessToken().getToken());
        HFRecyclerView list = tab.getView().findViewById(R.id.list);
        row(tab, 20);
        list.scrollBy(0, 100000);
        // Waiting for the login page shows that page 2 failed because of the expired token.
        waitUntil(() -> JMFEnvironment.getDomainWithScheme().concat("/app/login.html").equals(env.nextOpenedUrl()));
        env.login("13800000108");

        // Moving off the last row and back, so the next scroll reaches the end again.
        row(tab, 19);
        row(tab, 20);
        list.scrollBy(0, 100000);
        waitForItems(tab, 21);
        // Still page 2: the failed page was not counted as loaded.
        assertEquals("2", env.server.lastRequest("/api/msgbox/dialog").param("page_num"));
    }

    /** An empty box offers 刷新; messages found then replace the empty notice. */
    @Test
    public void refreshingAnEmptyBoxShowsNewMessages() {
        Account reader = env.loggedIn("13800000107");
        String readerName = reader.getUser().getUserName();
        for (JSONObject seed : env.server.messages(readerName)) {
            // Each delete is awaited, so the box is empty on the server before the tab opens.
            await(MessageRepository.getInstance().deleteMessage(seed.getLongValue("msg_id")));
        }
        Fragment tab = openMessageTab();
        View empty = tab.getView().findViewById(R.id.empty_result);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // An empty box shows a different notice than the logged-out prompt, on the same view.
        assertEquals("暂时没有消息", ((TextView) empty.findViewById(R.id.tv_error_message)).getText().toString());

        // One reply makes one message; the reader logs in again because replyTo switched accounts.
        replyTo(readerName, 1);
        env.login("13800000107");
        Button refresh = empty.findViewById(R.id.btn_error_action);
        assertEquals("刷新", refresh.getText().toString());
        refresh.performClick();
        waitForItems(tab, 1);

        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Tapping a message opens its link and marks it read. */
    @Test
    public void tappingAMessageOpensItAndMarksItRead() {
        env.loggedIn("13800000102");
        Fragment tab = openMessageTab();
        // Index 1 among data items is adapter position 2, since position 0 is the list's header.
        Msg welcome = (Msg) waitForItems(tab, 2).get(1);
        View row = row(tab, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.reddot).getVisibility());

        row.performClick();
        // Runs queued work so the opened URL and the row's new state are in place before the
        // checks.
        idle();

        assertEquals(welcome.targetUrl, env.nextOpenedUrl());
        // The dot clears in the row at once, while the server's read flag is set later, hence the
        // wait below.
        assertEquals(View.GONE, row(tab, 2).findViewById(R.id.reddot).getVisibility());
        waitUntil(() -> env.server.isMessageRead(welcome.id));
    }

    /** Long-press, 删除: the row goes and the backend deletes the message. */
    @Test
    public void deletingAMessageRemovesItsRow() {
        env.loggedIn("13800000103");
        Fragment tab = openMessageTab();
        List<?> items = waitForItems(tab, 2);
        Msg welcome = (Msg) items.get(1);

        // A long press opens a menu dialog; its first item is the delete action.
        row(tab, 2).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("删除", menu.getItems()[0].toString());
        menu.clickOnItem(0);
        idle();

        // One of the two data items is left, before the server has confirmed the delete.
        assertEquals(1, dataItems(tab).size());
        waitUntil(() -> env.server.isMessageDeleted(welcome.id));
    }

    /** Accepting a circle invitation opens its join link; the avatar opens the sender's home. */
    @Test
    public void acceptingAnInvitationOpensItsJoinLink() {
        env.loggedIn("13800000104");
        Fragment tab = openMessageTab();
        // The invitation is the first data item, so its row is at adapter position 1.
        Msg invite = (Msg) waitForItems(tab, 2).get(0);
        assertEquals("CIRCLE_INVITE", invite.bizType);
        Button accept = row(tab, 1).findViewById(R.id.btn_msg_action);
        assertEquals("接受", accept.getText().toString());

        accept.performClick();
        idle();
        assertEquals(invite.joinUrl, env.nextOpenedUrl());
        // Accepting also marks the invitation read on the server.
        waitUntil(() -> env.server.isMessageRead(invite.id));

        row(tab, 1).findViewById(R.id.avatar).performClick();
        // The sender's home URL is built from the message's senderName.
        assertEquals(JMFEnvironment.getDomainWithScheme() + "/app/index.html#/user-home/" + invite.senderName
                + "/post-list", env.nextOpenedUrl());
    }

    /** Another user replies to the reader under a topic of their own, making messages for the reader. */
    private void replyTo(String readerName, int replies) {
        // Switches to the replying account; callers log the reader in again afterwards.
        env.loggedIn("13800000199");
        await(TopicRepository.getInstance().publishPost("读书会", "<p>周末读书会</p>", "", "", ""));
        // The server's first topic is taken as the one just published.
        String topicId = env.server.topics().get(0).getString("id");
        for (int i = 0; i < replies; i++) {
            // Each comment is awaited in turn, so all replies exist on the server before the
            // caller logs back in.
            await(TopicRepository.getInstance().comment(topicId, "第" + i + "条回复", readerName));
        }
    }

    /** The message tab as HomeActivity shows it. */
    private Fragment openMessageTab() {
        Fragment tab = ServiceHub.getInstance().<MessageComponentService>getComponentService(MessageComponentService.class).getMessageHubFragment();
        // env.show attaches the fragment to a host so its view exists when the test reads it.
        env.show(tab);
        return tab;
    }

    private static List<?> dataItems(Fragment tab) {
        // Data items leave out the header, so their indexes are one below the adapter positions
        // row takes.
        return ((HFRecyclerView) tab.getView().findViewById(R.id.list)).getAdapter().getDataItems();
    }

    private static List<?> waitForItems(Fragment tab, int count) {
        // The count must match exactly, so a load that brings more items than expected also fails
        // to finish waiting.
        waitUntil(() -> dataItems(tab).size() == count);
        return dataItems(tab);
    }

    /** The row at this adapter position (0 is the list's header), scrolled into view. */
    private static View row(Fragment tab, int position) {
        RecyclerView list = tab.getView().findViewById(R.id.list);
        // The fixed 480 by 800 measure and layout make the list bind rows around this position;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

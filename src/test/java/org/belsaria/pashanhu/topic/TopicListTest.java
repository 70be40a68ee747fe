/*
 * Drives the topic list under Robolectric against the test backend that AppTestEnv holds. Each
 * test logs a user in and publishes topics through Posts or the topic API. It then opens the list,
 * either from the fragment the topic component service hands out or by tapping the home screen's
 * third tab. Finally it acts on one card and checks both the views and what the server recorded.
 * The open helpers wait until the adapter holds a given count, and card scrolls and idles before
 * it fetches a view holder, so card lookups must come after one of them. Adapter position 0 is the
 * header, so the newest topic sits at position 1.
 */
package org.belsaria.pashanhu.topic;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.api.JMFApiServiceFactory;
import org.belsaria.pashanhu.common.ui.activity.photo.PhotoViewActivity;
import org.belsaria.pashanhu.servicehub.components.TopicComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.data.source.remote.TopicApiService;
import org.belsaria.pashanhu.topic.view.JMFNineGridView;
import org.belsaria.pashanhu.uikit.emoji.EmojiPanel;
import org.belsaria.pashanhu.view.BottomPageTabLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The topic tab and what a user does on its cards. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class TopicListTest {

    /**
     * A new rule per test supplies the app, the backend server, login and the activity helpers;
     * since JUnit builds a fresh test object for each method, no state carries between tests.
     */
    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** The home screen's topic tab, as the topic module hands it out. */
    private RecyclerView openTab(int items) {
        // The fragment comes through the service hub rather than a constructor, so the test
        // exercises the same fragment other modules receive.
        TopicComponentService topics = ServiceHub.getInstance().getComponentService(TopicComponentService.class);
        AppCompatActivity host = env.show(topics.getTopicListFragment());
        RecyclerView list = host.findViewById(R.id.list);
        // The count includes the header and footer, and it is only a lower bound: openTab(3) waits
        // for header, one topic and footer, and openTab(22) waits for header, a page of 20 and
        // footer.
        waitUntil(() -> list.getAdapter().getItemCount() >= items);
        return list;
    }

    /** The third tab of the home screen, tapped as a user does. */
    private RecyclerView openHomeTab(int items) {
        HomeActivity home = env.start(HomeActivity.class, null).get();
        // Idling lets the home screen finish creating its tabs before they are looked up.
        idle();
        // The tab bar belongs to the home layout, so its id comes from the app package's R, not
        // the topic package's R used elsewhere in this class.
        BottomPageTabLayout tabs = home.findViewById(org.belsaria.pashanhu.R.id.home_tabs);
        // Index 2 is the third tab, the one that hosts the topic list.
        click(tabs.getTabItem(2).getTabItemView());
        RecyclerView list = home.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() >= items);
        return list;
    }

    /** The card of the topic at this place in the list (header first). */
    private static View card(RecyclerView list, int position) {
        // Scrolling first makes the list bind the position; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, which would fail on itemView.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void topicsFromTheApiShowNewestFirstPageByPageAndFromTheCacheWhenOffline() {
        env.loggedIn("13900000001");
        for (int i = 1; i <= 21; i++) {
            Posts.publish(env, "话题" + i, "<p>内容" + i + "</p>");
        }

        // header, the first page of 20, footer; the end of the list asks for the rest
        RecyclerView list = openHomeTab(22);
        // Position 1 holds the last published topic, showing the list is newest first.
        assertEquals("话题21", ((TextView) card(list, 1).findViewById(R.id.title)).getText().toString());
        // Binding the card at 21, the last topic of the first page, brings the list to its end and
        // triggers the next page load.
        card(list, 21);
        // After the load there are 23 items: header, all 21 topics and footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals("话题1", ((TextView) card(list, 21).findViewById(R.id.title)).getText().toString());
        // The second page is asked for by cursor: the request's topic_id must equal the id of the
        // server's twentieth topic entry (index 19), not a page number.
        long lastOfFirstPage = env.server.topics().get(19).getLongValue("id");
        assertEquals(String.valueOf(lastOfFirstPage), env.server.lastRequest("/api2/topic/list/").param("topic_id"));

        // next start without the backend: the first page saved last time is shown
        env.server.stop();
        // With the server stopped, a fresh tab still reaches 22 items, header plus the 20 cached
        // topics plus footer, so only the first page comes back from the cache.
        RecyclerView offline = openTab(22);
        assertEquals("话题21", ((TextView) card(offline, 1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void momentsUseTheMomentCardAndRequirementsAreLeftOut() {
        env.loggedIn("13900000007");
        // A raw API service built on the API domain publishes topics with the type codes XQ and DD
        // directly, as seen by the server.
        TopicApiService api = new JMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme()).create(TopicApiService.class);
        Posts.publish(env, "文章", "<p>一篇文章</p>");
        AppTestEnv.await(api.publish("Discuss", "需求", "<p>一个需求</p>", "", "XQ", null, null));
        AppTestEnv.await(api.publish("Discuss", "随手拍", "<p>一条动态</p>", "", "DD", null, null));

        // The server holds all three topics, so any topic missing from the list is left out by the
        // client.
        assertEquals(3, env.server.topics().size());
        RecyclerView list = openTab(4);
        idle();
        // After idling, exactly 4 items remain: header, the moment, the article and footer, so the
        // XQ topic is never added later.
        assertEquals(4, list.getAdapter().getItemCount());
        // The moment, published last, is at position 1; its card has no title view and shows the
        // body text without the paragraph markup.
        View moment = card(list, 1);
        assertNull(moment.findViewById(R.id.title));
        assertEquals("一条动态", ((TextView) moment.findViewById(R.id.content)).getText().toString());
        assertEquals("文章", ((TextView) card(list, 2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void likeMarksTheTopicAsLikedByTheUserAndASecondTapKeepsIt() {
        String user = env.loggedIn("13900000002").getUser().getUserName();
        long id = Posts.publish(env, "点赞", "<p>内容</p>");
        // openTab(3) expects header, the single topic and footer.
        View like = card(openTab(3), 1).findViewById(R.id.like_count);

        click(like);
        // Waiting on the server's voter list rather than on the view confirms the vote request
        // reached the backend before the card state is checked.
        waitUntil(() -> env.server.voters(id).contains(user));
        // Idling runs the response handling on the main thread that marks the like view selected.
        idle();
        assertTrue(like.isSelected());

        // a second tap likes again; the like is kept, and so is the count
        click(like);
        // Both vote requests must have arrived; settle then lets the second response finish before
        // the state is checked.
        waitUntil(() -> env.server.requests("/api/vote").size() == 2);
        AppTestEnv.settle();
        assertTrue(env.server.voters(id).contains(user));
        assertTrue(like.isSelected());
        // After two taps the count still reads 1, so the second tap neither removes the like nor
        // counts it twice.
        assertEquals("1", ((TextView) like.findViewById(R.id.tv_like_content)).getText().toString());
    }

    @Test
    public void commentWithAnEmojiIsSentAndShownOnTheCardAndAnEmptyOneIsRefused() {
        String user = env.loggedIn("13900000003").getUser().getUserName();
        long id = Posts.publish(env, "评论", "<p>内容</p>");
        View card = card(openTab(3), 1);
        TextView count = card.findViewById(R.id.comment_count);

        click(count);
        // Tapping the comment count opens the comment dialog, fetched as the most recent dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_comment));
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        // An empty comment only shows the toast; no comment request reaches the server.
        assertNull(env.server.lastRequest("/api/topic/comment/add/"));

        click(count);
        dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edt_comment);
        field.setText("写得好");
        // The cursor is placed at the end so the emoji is inserted after the typed text, giving
        // "写得好" plus the emoji.
        field.setSelection(field.length());
        click(dialog.findViewById(R.id.btn_comment_emoji));
        // Advancing the main looper 300 ms runs anything posted with a delay up to then, before
        // the emoji panel is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        EmojiPanel panel = AppTestEnv.find(dialog.findViewById(R.id.emoji_pager), EmojiPanel.class);
        // The first child of the panel's first page is taken as an emoji cell, and its text is the
        // emoji it inserts.
        View firstEmoji = ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        String emoji = ((TextView) firstEmoji).getText().toString();
        click(firstEmoji);
        assertEquals("写得好" + emoji, field.getText().toString());
        click(dialog.findViewById(R.id.btn_comment));

        // The card's comment count turning to 1 is the sign the comment was accepted and the card
        // refreshed.
        waitUntil(() -> "1".equals(count.getText().toString()));
        assertEquals(String.valueOf(id), env.server.lastRequest("/api/topic/comment/add/").param("topic_id"));
        assertEquals("写得好" + emoji, env.server.lastRequest("/api/topic/comment/add/").param("content"));
        LinearLayout comments = card.findViewById(R.id.comments_container);
        assertTrue(((TextView) comments.getChildAt(0)).getText().toString().contains("写得好"));
        // The server stores the comment under the logged-in user's name.
        assertTrue(env.server.topic(id).getJSONArray("comments").getJSONObject(0).getString("user_name").equals(user));
    }

    @Test
    public void longPressOnACommentCopiesIt() {
        env.loggedIn("13900000004");
        long id = Posts.publish(env, "复制", "<p>内容</p>");
        // The comment is added through the repository before the list opens, so the card shows it
        // in its comments container on first bind.
        AppTestEnv.await(org.belsaria.pashanhu.topic.data.source.TopicRepository.getInstance()
                .comment(String.valueOf(id), "值得一读", null));
        View comment = ((LinearLayout) card(openTab(3), 1).findViewById(R.id.comments_container)).getChildAt(0);

        // A long press shows a menu dialog; its first item is the copy action.
        comment.performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        idle();

        ClipboardManager clipboard = (ClipboardManager) env.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The check uses contains, so the clip must include the comment text but may carry more.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("值得一读"));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnImageOpensAllImagesFullScreenAtThatImage() {
        env.loggedIn("13900000005");
        String base = env.server.baseUrl();
        // The six-argument publish takes the image URLs as one comma-separated string, here two
        // images served by the test server.
        Posts.publish(env, "图片", "<p>内容</p>", base + "/static/project/1.png," + base + "/static/project/2.png", null, null);
        JMFNineGridView grid = card(openTab(3), 1).findViewById(R.id.pics);

        // Tapping the second grid cell should open the viewer at index 1.
        click(grid.getChildAt(1));

        // The shadow application records started activities, so the viewer intent is inspected
        // without running it.
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        List<String> pics = intent.getStringArrayListExtra("pics");
        assertEquals(2, pics.size());
        assertEquals(base + "/static/project/2.png", pics.get(1));
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    @Test
    public void aCardOpensItsTopicItsAuthorAndItsProject() {
        String user = env.loggedIn("13900000006").getUser().getUserName();
        // The two extra arguments tie the topic to project 1, which gives the card its
        // relationship label.
        long id = Posts.publish(env, "项目动态", "<p>内容</p>", "", "project", "1");
        View card = card(openTab(3), 1);

        click(card);
        // Tapping the card body opens the topic's detail_url as stored on the server.
        assertEquals(env.server.topic(id).getString("detail_url"), nextUrl());
        click(card.findViewById(R.id.avatar));
        assertTrue(nextUrl().contains("user-home/" + user));
        TextView project = card.findViewById(R.id.relationship);
        assertEquals("乡村图书角", project.getText().toString());
        click(project);
        // The project label opens a URL whose fragment names project 1.
        assertTrue(nextUrl().endsWith("#/project-detail/1"));
    }

    /**
     * Each call removes one intent from the shadow's queue of started activities, so the order of
     * taps and nextUrl calls must match.
     */
    private String nextUrl() {
        return shadowOf(env.app).getNextStartedActivity().getDataString();
    }

}

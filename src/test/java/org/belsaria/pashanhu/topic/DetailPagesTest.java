/*
 * Checks three web detail pages and the native calls their scripts make, against the AppTestEnv
 * test server. openCard publishes a live through TopicApiService and then a plain post through
 * Posts. It then opens the home screen's third tab, taps a card, and returns the hybrid page the
 * container activity holds. Each test sends bridge calls through PageScript and reads the result
 * from the call's answer, from the server's last request or from the messages the server stored.
 * Comments are typed into the comment dialog with sendComment. The publicity test opens its page
 * by URL and checks how attachment previews are routed by file type.
 */
package org.belsaria.pashanhu.topic;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.api.JMFApiServiceFactory;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.hybrid.HybridPages;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.topic.attachment.PublicityDetailFragment;
import org.belsaria.pashanhu.topic.data.source.remote.TopicApiService;
import org.belsaria.pashanhu.topic.detail.LiveDetailFragment;
import org.belsaria.pashanhu.topic.detail.TopicDetailFragment;
import org.belsaria.pashanhu.view.BottomPageTabLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web detail pages of a topic, a live (both from the topic tab) and a publicity, and their native calls. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /**
     * Two topics on the backend, the older one a live; the topic tab of the home screen is tapped
     * and the card at this place (header first) is tapped: the page it opens.
     */
    private HybridPage openCard(int position) {
        // The live is published first so it is the older topic; the post published next is listed
        // first by the server, as topics().get(0).
        TopicApiService api = new JMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme()).create(TopicApiService.class);
        AppTestEnv.await(api.publish("Discuss", "直播", "<p>现场</p>", "", "YW", null, null));
        Posts.publish(env, "详情", "<p>内容</p>");
        HomeActivity home = env.start(HomeActivity.class, null).get();
        BottomPageTabLayout tabs = home.findViewById(org.belsaria.pashanhu.R.id.home_tabs);
        click(tabs.getTabItem(2).getTabItemView());
        RecyclerView list = home.findViewById(R.id.list);
        // The count includes the header row, so the newest topic is at position 1 and the live at
        // 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // Scrolling and idling lay out the target row so its view holder exists before the click.
        list.scrollToPosition(position);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
        // env.follow picks up the container activity the click started and HybridPages.find takes
        // the page it shows.
        return HybridPages.find(env.follow(JFragmentContainerActivity.class));
    }

    /** Types into the comment dialog that is showing and sends it. */
    private static void sendComment(String text) {
        // Uses whichever dialog was shown last, so it must run right after the call that opens the
        // comment dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_comment)).setText(text);
        click(dialog.findViewById(R.id.btn_comment));
    }

    @Test
    public void theFirstCardOpensTheTopicPageWhichCommentsAndRepliesThroughTheAppAndOffersSharing() {
        String user = env.loggedIn("13900000031").getUser().getUserName();
        HybridPage page = openCard(1);
        assertTrue(page instanceof TopicDetailFragment);
        long id = env.server.topics().get(0).getLongValue("id");
        PageScript script = HybridPages.script(page);
        assertTrue(page.getAppBar().getToolbar().getMenu().findItem(R.id.action_share).isVisible());

        // the page sends a new comment itself; the app only collects the text
        String call = script.send("comment", "");
        sendComment("说得对");
        // The answer carries the typed text back under data.content.
        assertEquals("说得对", ((JSONObject) script.answer(call)).getJSONObject("data").getString("content"));

        // A reply call names the author by user_name; this time the app posts the comment itself,
        // with the topic id and the replied-to user as reply_user_name.
        script.send("reply", "{\"user_name\":\"" + user + "\",\"nick_name\":\"作者\",\"content\":\"说得对\"}");
        sendComment("谢谢");
        waitUntil(() -> env.server.lastRequest("/api/topic/comment/add/") != null);
        assertEquals(String.valueOf(id), env.server.lastRequest("/api/topic/comment/add/").param("topic_id"));
        assertEquals(user, env.server.lastRequest("/api/topic/comment/add/").param("reply_user_name"));
    }

    @Test
    public void theLiveCardOpensTheLivePageWhoseCommentsGoOutAsLiveMessagesAndPushedMessagesReachThePage() {
        env.loggedIn("13900000032");
        HybridPage page = openCard(2);
        assertTrue(page instanceof LiveDetailFragment);
        // The live is the older topic, so it is second in the server's list.
        String live = env.server.topics().get(1).getString("id");
        PageScript script = HybridPages.script(page);

        // the comment bar lies over the web content, as the page's last child
        ViewGroup root = (ViewGroup) page.getView();
        // Tapping the bar opens the comment dialog; the sent text is stored by the server as a
        // message of this live, not as a topic comment.
        click(root.getChildAt(root.getChildCount() - 1));
        sendComment("现场好热闹");
        waitUntil(() -> env.server.resourceMessages("live", live).size() == 1);
        assertEquals("现场好热闹", env.server.resourceMessages("live", live).get(0).getString("msg"));

        // the live's messages come to the device as push messages
        String pushed = env.server.resourceMessages("live", live).get(0).toJSONString();
        // The server's stored message is delivered through the push SDK's message action; the page
        // must get it in a receiveMessage call with the content unchanged as data.
        env.app.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE)
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, "m1")
                .putExtra(MessageReceiver.EXTRA_TITLE, "直播")
                .putExtra(MessageReceiver.EXTRA_CONTENT, pushed));
        idle();
        assertEquals("receiveMessage", script.lastMessage().getString("handlerName"));
        assertEquals(pushed, script.lastMessage().getString("data"));
    }

    @Test
    public void publicityPageOpensNativelyDownloadsPdfAttachmentsAndPreviewsOthers() {
        env.loggedIn("13900000033");
        // The publicity page is opened by a hash-routed URL, not from a card, and still comes up
        // as a native fragment.
        HybridPage page = HybridPages.open(env, env.server.baseUrl() + "/app/index.html#/publicity-detail/3");
        assertTrue(page instanceof PublicityDetailFragment);
        PageScript script = HybridPages.script(page);

        String call = script.send("comment", "");
        sendComment("支持");
        assertEquals("支持", ((JSONObject) script.answer(call)).getJSONObject("data").getString("content"));

        // The nanoTime suffix makes the PDF URL differ on each run; a PDF is handed to the
        // DownloadManager with a toast, giving one recorded request.
        script.send("AttachmentPreview", "{\"url\":\"" + env.server.baseUrl() + "/static/plan-" + System.nanoTime() + ".pdf\",\"filename\":\"plan.pdf\"}");
        assertEquals("开始下载: plan.pdf", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) env.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // Other types open an activity whose data URL carries the file's URL as a url parameter
        // and ends with the attachment-preview route.
        script.send("AttachmentPreview", "{\"url\":\"" + env.server.baseUrl() + "/static/notes.docx\",\"filename\":\"notes.docx\"}");
        String opened = shadowOf(env.app).getNextStartedActivity().getDataString();
        assertTrue(opened.contains("url=" + env.server.baseUrl() + "/static/notes.docx"));
        assertTrue(opened.endsWith("#/attachment-preview"));

        // A URL with its own query string must come back whole from getQueryParameter("url"), so
        // the app has to encode it when building the preview link.
        String signed = env.server.baseUrl() + "/static/notes.docx?v=2&sig=ab";
        script.send("AttachmentPreview", "{\"url\":\"" + signed + "\",\"filename\":\"notes.docx\"}");
        assertEquals(signed, shadowOf(env.app).getNextStartedActivity().getData().getQueryParameter("url"));
    }
}

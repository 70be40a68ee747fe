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
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.hybrid.HybridPages;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.servicehub.components.PushMessage;
import org.belsaria.pashanhu.topic.attachment.PublicityDetailFragment;
import org.belsaria.pashanhu.topic.detail.LiveDetailFragment;
import org.belsaria.pashanhu.topic.detail.TopicDetailFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D7, D8, F1: the web detail pages of a topic, a live and a publicity, and their native calls. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** Shows a page fragment for a URL the way the router's fragment container does. */
    private HybridPage openPage(Class<? extends HybridPage> page, String url) {
        Intent intent = new Intent(env.app, JFragmentContainerActivity.class);
        intent.putExtra("fragment", page);
        intent.setData(Uri.parse(url));
        AppCompatActivity activity = env.start(JFragmentContainerActivity.class, intent).get();
        idle();
        return HybridPages.find(activity);
    }

    /** Types into the comment dialog that is showing and sends it. */
    private static void sendComment(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_comment)).setText(text);
        click(dialog.findViewById(R.id.btn_comment));
    }

    @Test
    public void topicPageCommentsAndRepliesThroughTheAppAndOffersSharing() {
        String user = env.loggedIn("13900000031").getUser().getUserName();
        long id = Posts.publish(env, "详情", "<p>内容</p>");
        HybridPage page = openPage(TopicDetailFragment.class, env.server.topic(id).getString("detail_url"));
        PageScript script = HybridPages.script(page);
        assertTrue(page.getAppBar().getToolbar().getMenu().findItem(R.id.action_share).isVisible());

        // the page sends a new comment itself; the app only collects the text
        String call = script.send("comment", "");
        sendComment("说得对");
        assertEquals("说得对", ((JSONObject) script.answer(call)).getJSONObject("data").getString("content"));

        script.send("reply", "{\"user_name\":\"" + user + "\",\"nick_name\":\"作者\",\"content\":\"说得对\"}");
        sendComment("谢谢");
        waitUntil(() -> env.server.lastRequest("/api/topic/comment/add/") != null);
        assertEquals(String.valueOf(id), env.server.lastRequest("/api/topic/comment/add/").param("topic_id"));
        assertEquals(user, env.server.lastRequest("/api/topic/comment/add/").param("reply_user_name"));
    }

    @Test
    public void liveCommentsGoOutAsLiveMessagesAndPushedMessagesReachThePage() {
        env.loggedIn("13900000032");
        HybridPage page = openPage(LiveDetailFragment.class, env.server.baseUrl() + "/app/index.html?id=12#/live-detail/12");
        PageScript script = HybridPages.script(page);

        // the comment bar lies over the web content, as the page's last child
        ViewGroup root = (ViewGroup) page.getView();
        click(root.getChildAt(root.getChildCount() - 1));
        sendComment("现场好热闹");
        waitUntil(() -> env.server.lastRequest("/api2/msg/send/") != null);
        assertEquals("现场好热闹", env.server.lastRequest("/api2/msg/send/").param("msg"));
        assertEquals("12", env.server.lastRequest("/api2/msg/send/").param("resource_id"));
        assertEquals("live", env.server.lastRequest("/api2/msg/send/").param("resource_type"));

        RxBus.instance().send(new PushMessage("m1", "直播", "{\"text\":\"新消息\"}"));
        idle();
        assertEquals("receiveMessage", script.lastMessage().getString("handlerName"));
    }

    @Test
    public void publicityPageOpensNativelyDownloadsPdfAttachmentsAndPreviewsOthers() {
        env.loggedIn("13900000033");
        HybridPage page = HybridPages.open(env, env.server.baseUrl() + "/app/index.html#/publicity-detail/3");
        assertTrue(page instanceof PublicityDetailFragment);
        PageScript script = HybridPages.script(page);

        String call = script.send("comment", "");
        sendComment("支持");
        assertEquals("支持", ((JSONObject) script.answer(call)).getJSONObject("data").getString("content"));

        script.send("AttachmentPreview", "{\"url\":\"" + env.server.baseUrl() + "/static/plan-" + System.nanoTime() + ".pdf\",\"filename\":\"plan.pdf\"}");
        assertEquals("开始下载: plan.pdf", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) env.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        script.send("AttachmentPreview", "{\"url\":\"" + env.server.baseUrl() + "/static/notes.docx\",\"filename\":\"notes.docx\"}");
        String opened = shadowOf(env.app).getNextStartedActivity().getDataString();
        assertTrue(opened.contains("url=" + env.server.baseUrl() + "/static/notes.docx"));
        assertTrue(opened.endsWith("#/attachment-preview"));
    }
}

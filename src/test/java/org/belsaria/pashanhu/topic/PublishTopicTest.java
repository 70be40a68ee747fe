/*
 * Covers the publish page: composing a topic with a picture for a linked project, the check on the
 * body's length, background publishing through PublishService and its notifications, keeping a
 * draft on leaving, and choosing a project. Pages are opened by URL or from the home screen's
 * publish bar, and publishMenu fires the toolbar's publish action. Robolectric only records
 * started services, so each publishing test takes the PublishService intent and runs it by hand.
 * It then checks the test server's topics and uploaded files. Stopping the server makes a publish
 * fail, so the failure notification's intent can be followed back to the page.
 */
package org.belsaria.pashanhu.topic;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.topic.list.TopicListFragment;
import org.belsaria.pashanhu.topic.publish.PublishService;
import org.belsaria.pashanhu.topic.publish.PublishTopicFragment;
import org.belsaria.pashanhu.topic.publish.TouchRichEditor;
import org.belsaria.pashanhu.uikit.activity.photo.PickPhotoActivity;
import org.belsaria.pashanhu.view.BottomPageTabLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Open the publish page, compose a topic, choose its project, publish it in the background. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PublishTopicTest {

    /**
     * Base64 text that is decoded and written as the bytes of the picked .png file.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /**
     * Fires the toolbar's publish item as a tap would, then runs the main-thread work it queued.
     */
    private static void publishMenu(Activity page) {
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_posts, 0);
        idle();
    }

    @Test
    public void aTopicWithAPictureForTheProjectOfTheLinkIsPublishedInTheBackgroundAndShowsInTheList() throws Exception {
        env.loggedIn("13900000011");
        shadowOf(env.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The owner_type and owner_id parameters link the topic to a project: the page loads its
        // name into the project field and disables the field.
        Activity page = env.open("/app/publish.html?owner_type=project&owner_id=2").get();
        TextView project = page.findViewById(R.id.tv_related_project);
        waitUntil(() -> "科学实验箱".equals(project.getText().toString()));
        assertFalse(project.isEnabled());

        // a body of fewer than five characters is refused
        ((TextView) page.findViewById(R.id.title_edittext)).setText("实验课");
        publishMenu(page);
        // The refusal shows a dialog and starts no service.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(env.app).getNextStartedService());
        ShadowDialog.getLatestDialog().dismiss();

        TouchRichEditor body = page.findViewById(R.id.rich_editor);
        body.setHtml("<p>今天做了水的沸腾实验</p>");
        click(page.findViewById(R.id.image_button));
        // The image button opens PickPhotoActivity, which in turn asks for a picture; the
        // picture's file URI is fed back to the picker below.
        PickPhotoActivity picker = env.startNext(PickPhotoActivity.class);
        File picture = new File(env.app.getCacheDir(), "河边.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // The editor holds the local file path until publishing uploads the picture.
        assertTrue(body.getHtml().contains(picture.getAbsolutePath()));

        publishMenu(page);
        Intent service = shadowOf(env.app).getNextStartedService();
        assertEquals(PublishService.class.getName(), service.getComponent().getClassName());
        // The page finishes as soon as the service is started; the publish goes on without it.
        assertTrue(page.isFinishing());
        // The service's work is not awaited here, so the server is polled until the topic arrives.
        Robolectric.buildIntentService(PublishService.class, service).create().get().onStart(service, 1);
        waitUntil(() -> !env.server.topics().isEmpty());
        idle();

        JSONObject topic = env.server.topics().get(0);
        String uploaded = env.server.uploadedFiles().get(0).url;
        // The server stores the upload under the file name with an x_ prefix, and the topic's
        // images hold the URL the upload returned, not the local path.
        assertEquals("x_河边.png", env.server.uploadedFiles().get(0).name);
        assertEquals("实验课", topic.getString("title"));
        assertEquals(uploaded, topic.getJSONArray("imgs").getString(0));
        assertEquals("科学实验箱", topic.getJSONArray("relations").getJSONObject(0).getString("ownerName"));
        // the progress notification goes away once the topic is published
        NotificationManager notifications = (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notifications on the jmf_publish channel, which must have been
        // created.
        assertTrue(notifications.getNotificationChannel("jmf_publish") != null);
        waitUntil(() -> shadowOf(notifications).size() == 0);
        // A successful publish clears the draft saved in Hawk under draft.topic.
        assertNull(Hawk.get("draft.topic"));

        RecyclerView list = env.show(new TopicListFragment()).findViewById(R.id.list);
        // The new topic shows at position 1, after the list's first row.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(1);
        idle();
        assertEquals("实验课", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void publishBarOpensThePublishPageAfterLoginAndAFailedPublishsNotificationLeadsBackToIt() throws Exception {
        // The account exists but is not logged in, so the first tap on the bar routes to the login
        // page.
        env.existingAccount("13900000014");
        HomeActivity home = env.start(HomeActivity.class, null).get();
        BottomPageTabLayout tabs = home.findViewById(org.belsaria.pashanhu.R.id.home_tabs);
        click(tabs.getTabItem(2).getTabItemView());
        View bar = home.findViewById(R.id.publish_bar);

        click(bar);
        env.startNext(ZRouteActivity.class);
        assertTrue(env.nextOpenedUrl().endsWith("/app/login.html"));

        env.login("13900000014");
        click(bar);
        Activity page = env.follow(JFragmentContainerActivity.class);
        assertEquals(PublishTopicFragment.class, page.getIntent().getSerializableExtra("fragment"));
        ((TextView) page.findViewById(R.id.title_edittext)).setText("发不出去");
        ((TouchRichEditor) page.findViewById(R.id.rich_editor)).setHtml("<p>后台停了的时候写的</p>");
        publishMenu(page);
        Intent service;
        // Other services may be started meanwhile, so intents are skipped until the PublishService
        // one; this expects one to have been started.
        do {
            service = shadowOf(env.app).getNextStartedService();
        } while (!PublishService.class.getName().equals(service.getComponent().getClassName()));
        // With the server stopped before the service runs, the publish fails.
        env.server.stop();
        Robolectric.buildIntentService(PublishService.class, service).create().get().onStart(service, 1);

        // the user taps the failure notification: the route activity takes the app's link
        NotificationManager notifications = (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure notification is posted under PublishService.notifyID + 1.
        waitUntil(() -> shadowOf(notifications).getNotification(PublishService.notifyID + 1) != null);
        shadowOf(notifications).getNotification(PublishService.notifyID + 1).contentIntent.send();
        Intent tap = env.nextStarted();
        // The notification's intent resolves to ZRouteActivity, which the test starts with it and
        // which forwards to the publish fragment's container.
        assertEquals(ZRouteActivity.class.getName(), env.app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        env.start(ZRouteActivity.class, tap);
        Activity again = env.follow(JFragmentContainerActivity.class);
        assertEquals(PublishTopicFragment.class, again.getIntent().getSerializableExtra("fragment"));
    }

    @Test
    public void leavingWithBackKeepsTheDraftForTheNextVisit() {
        env.loggedIn("13900000012");
        ActivityController<Activity> first = env.open("/app/publish.html");
        ((TextView) first.get().findViewById(R.id.title_edittext)).setText("草稿");
        ((TouchRichEditor) first.get().findViewById(R.id.rich_editor)).setHtml("<p>还没写完的内容</p>");

        // The back key asks for confirmation; its positive button keeps the draft and finishes the
        // page.
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(first.get().isFinishing());
        // The first activity is taken through its remaining lifecycle so its pause, stop and
        // destroy work has run before the page opens again.
        first.pause().stop().destroy();

        Activity second = env.open("/app/publish.html").get();
        assertEquals("草稿", ((TextView) second.findViewById(R.id.title_edittext)).getText().toString());
        // The draft comes back with title and HTML exactly as they were typed.
        assertEquals("<p>还没写完的内容</p>", ((TouchRichEditor) second.findViewById(R.id.rich_editor)).getHtml());
    }

    @Test
    public void theChosenProjectBecomesTheTopicsProject() {
        env.loggedIn("13800138000");
        Activity page = env.open("/app/publish.html").get();

        click(page.findViewById(R.id.tv_related_project));
        // Tapping the project field starts the project chooser in a JFragmentContainerActivity,
        // which the test then starts itself from the captured intent.
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        assertEquals(JFragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity chooser = env.start(JFragmentContainerActivity.class, intent).get();
        RecyclerView projects = chooser.findViewById(R.id.list_projects);
        waitUntil(() -> projects.getAdapter().getItemCount() > 1);
        idle();
        // the first row is "no project", then the user's own project
        TextView name = projects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_project_name);
        assertEquals("乡村图书角", name.getText().toString());
        click(projects.findViewHolderForAdapterPosition(1).itemView);
        ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        idle();

        assertTrue(chooser.isFinishing());
        assertEquals("乡村图书角", ((TextView) page.findViewById(R.id.tv_related_project)).getText().toString());
    }
}

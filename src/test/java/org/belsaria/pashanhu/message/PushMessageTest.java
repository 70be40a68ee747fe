/*
 * Stands in for the push SDK by broadcasting its MessageReceiver intents to the application and
 * checks what the app does with them. A data message must reach subscribers of the message
 * component's push stream, and notification broadcasts must show notifications whose tap opens
 * their url. An opened-notification broadcast opens its url only after one second, and the push
 * account follows whoever logs in. Delays are passed by moving the main looper's clock with
 * idleFor.
 */
package org.belsaria.pashanhu.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.MessageReceiver;

import io.reactivex.disposables.Disposable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.components.PushMessage;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pushes delivered by the push service reach the app's components and open their links. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void dataMessageReachesSubscribersAndNotificationOpensItsUrl() throws Exception {
        List<PushMessage> received = new ArrayList<>();
        // Subscribed before the broadcast so the message is caught; disposed right after idling so
        // nothing later is added to the list.
        Disposable subscription = ServiceHub.getInstance().<MessageComponentService>getComponentService(MessageComponentService.class).receivePushMessage().subscribe(received::add);

        env.app.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE)
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, "m1")
                .putExtra(MessageReceiver.EXTRA_TITLE, "live")
                .putExtra(MessageReceiver.EXTRA_CONTENT, "{\"msg\":\"hello\"}"));
        AppTestEnv.idle();
        subscription.dispose();

        // Exactly one push arrived, carrying the message id and the content as its raw JSON
        // string.
        assertEquals(1, received.size());
        assertEquals("m1", received.get(0).getMessageId());
        assertEquals("{\"msg\":\"hello\"}", received.get(0).getContent());

        // The first notification carries a full URL; the second below carries only a path.
        String url = JMFEnvironment.getDomainWithScheme() + "/app/index.html#/project-detail/1";
        env.app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION)
                .putExtra(MessageReceiver.EXTRA_TITLE, "项目更新")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "乡村图书角有新进展")
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{\"url\":\"" + url + "\"}"));
        AppTestEnv.idle();
        // The clock moves on a second before the second notification, so the two are posted at
        // different times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        env.app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION)
                .putExtra(MessageReceiver.EXTRA_TITLE, "荣誉")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "你获得了新的荣誉")
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{\"url\":\"/app/honors.html\"}"));
        AppTestEnv.idle();

        NotificationManager manager = (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Both notifications are shown, whichever URL form they carry.
        assertEquals(2, shown.size());
        // The order getAllNotifications returns is not relied on; the older one is found by its
        // title.
        Notification older = "项目更新".equals(shadowOf(shown.get(0)).getContentTitle()) ? shown.get(0) : shown.get(1);
        assertEquals("项目更新", shadowOf(older).getContentTitle());
        // Showing a notification opens nothing by itself.
        assertNull(env.nextOpenedUrl());

        // The user taps the older one: the app's own receiver opens its link.
        older.contentIntent.send();
        // Idling delivers the pending intent, so the app's receiver has opened the link before it
        // is read.
        AppTestEnv.idle();
        assertEquals(url, env.nextOpenedUrl());
    }

    /** The push service starts ten seconds after launch and is bound to whoever logs in. */
    @Test
    public void pushServiceIsBoundToTheLoggedInAccount() {
        String first = env.loggedIn("13800000111").getUser().getUserName();
        // The push service is started only after this ten-second wait, so the account is read
        // after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(first, CloudPushService.getInstance().getAccount());

        String second = env.loggedIn("13800000112").getUser().getUserName();
        // The second login rebinds the account with no further wait.
        assertEquals(second, CloudPushService.getInstance().getAccount());
    }

    @Test
    public void openedNotificationOpensItsUrlAfterASecond() {
        String url = JMFEnvironment.getDomainWithScheme() + "/app/honors.html";
        env.app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra(MessageReceiver.EXTRA_TITLE, "荣誉")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "你获得了新的荣誉")
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{\"url\":\"" + url + "\"}"));
        AppTestEnv.idle();
        // Idling alone runs the broadcast, but the URL is not opened yet.
        assertNull(env.nextOpenedUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the clock passes one second the delayed open runs.
        assertEquals(url, env.nextOpenedUrl());
    }
}

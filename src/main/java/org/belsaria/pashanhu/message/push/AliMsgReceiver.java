/*
 * Receives callbacks from the Alibaba push SDK. Data messages are wrapped as PushMessage and
 * posted on RxBus for in-app listeners. On Android O and later, the app builds and posts its own
 * notification on a default channel, and a tap sends the extras url to
 * OreoNotificationOpenReceiver. When a notification is opened through the SDK, the app routes to
 * the url in its parameter JSON after a delay. The remaining callbacks only call super and log.
 */
package org.belsaria.pashanhu.message.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import im.ycz.zrouter.Nav;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.message.R;
import org.belsaria.pashanhu.servicehub.components.PushMessage;

public class AliMsgReceiver extends MessageReceiver {

    public static final String TAG = "AliMsgReceiver";

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        super.onMessage(context, cPushMessage);
        Log.d(TAG, "AliMsgReceiver.onMessage| " + cPushMessage.getTitle() + cPushMessage.getContent());

        // Only the id, title and content are forwarded, so RxBus subscribers get this object and
        // never the CPushMessage.
        PushMessage pusMsg = new PushMessage(cPushMessage.getMessageId(), cPushMessage.getTitle(),
                cPushMessage.getContent());
        RxBus.instance().send(pusMsg);
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        super.onNotification(context, title, summary, extraMap);

        // Below API 26 this block is skipped and the app posts no notification of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification must name an existing channel, so the default channel is
            // created the first time one is needed.
            if (notificationManager.getNotificationChannel("default") == null) {
                // 适配 API 26，创建 Notification Channel
                NotificationChannel channel = new NotificationChannel("default", "默认", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            Intent intent = new Intent(context, OreoNotificationOpenReceiver.class);
            // With no url key an empty string is put instead, so the url extra is never absent.
            String url = "";
            if (extraMap.containsKey("url")) {
                url = extraMap.get("url");
            }
            intent.putExtra("url", url);
            // The id is random in 0..9999, seeded by the current time, so new notifications rarely
            // replace earlier ones. It is also the tap's request code, so each notification keeps
            // its own url.
            int id = new Random(Calendar.getInstance().getTimeInMillis()).nextInt(10000);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so
            // if an id repeats, the tap carries the newest url.
            PendingIntent okIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // setAutoCancel removes the notification once tapped, and the tap fires okIntent.
            Notification notification = new Notification.Builder(context, "default")
                    .setSmallIcon(R.drawable.ic_app_notification)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setAutoCancel(true)
                    .setContentIntent(okIntent)
                    .build();

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, notification);


        }

        Log.d("DEBUG", "onNotification: " + title + "|" + summary);

        if (extraMap.containsKey("type")) {
            if (extraMap.get("type").equals("message")) {
            }
        }

    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String paramMap) {
        super.onNotificationOpened(context, title, summary, paramMap);

        Log.d("DEBUG", "onNotificationOpened: " + title + ", " + summary + ", " + paramMap);

        // Routing runs 1000 ms later through a Handler. The paramMap string is parsed as JSON, and
        // a null result or a missing url key means no navigation.
        new Handler().postDelayed(() -> {
            JSONObject params = JSON.parseObject(paramMap);
            if (params != null && params.containsKey("url")) {
                Nav.from(context).to(params.getString("url"));
            }
        }, 1000);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        super.onNotificationClickedWithNoAction(context, title, summary, extraMap);

        Log.d("DEBUG", "onNotificationClickedWithNoAction: " + title + "|" + summary);

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        super.onNotificationRemoved(context, messageId);

        Log.d("DEBUG", "onNotificationRemoved: " + messageId + "|");

    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        super.onNotificationReceivedInApp(context, title, summary, extraMap, openType, openActivity, openUrl);

        Log.d("DEBUG", "onNotificationReceivedInApp: " + title + "|");

    }
}

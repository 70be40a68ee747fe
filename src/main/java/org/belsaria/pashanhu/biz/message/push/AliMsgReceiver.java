/*
 * Receives Alibaba Cloud push callbacks and turns two of them into app actions. A pass-through
 * message is sent to the shared event bus as a live-message event that carries the raw content, so
 * any subscriber on the live detail side can react to it. When a notification is opened, its
 * parameter string is parsed as JSON, and a "url" entry is routed through the navigator one second
 * later. The other callbacks only call the superclass and log. Every override calls super first,
 * so the SDK's own handling still runs.
 */
package org.belsaria.pashanhu.biz.message.push;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import im.ycz.zrouter.Nav;

import java.util.Map;

import org.belsaria.pashanhu.biz.topic.detail.LiveDetailFragment;
import org.belsaria.pashanhu.common.bus.JMFBus;

/**
 * Tag used only by onMessage; the other callbacks log under "DEBUG".
 */
public class AliMsgReceiver extends MessageReceiver {
    public static final String TAG = "AliMsgReceiver";
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        super.onMessage(context, cPushMessage);

        // Title and content are joined with no separator, so a title "T" and content "C" log as
        // "TC".
        Log.d(TAG, "AliMsgReceiver.onMessage| " + cPushMessage.getTitle() + cPushMessage.getContent());
        // 收到透传消息
        JMFBus.get().post(new LiveDetailFragment.ReceiveLiveMessageEvent(cPushMessage.getContent()));
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        super.onNotification(context, title, summary, extraMap);

        Log.d("DEBUG", "onNotification: " + title + "|" + summary);

        if (extraMap.containsKey("type")) {
            if (extraMap.get("type").equals("message")) {
                // 聊天消息
            }
        }
    }

    @Override
    protected void onNotificationOpened(final Context context, final String title, final String summary, final String paramMap) {
        super.onNotificationOpened(context, title, summary, paramMap);
        Log.d("DEBUG", "onNotificationOpened: " + title + ", " + summary + ", " + paramMap);
        // The Runnable runs 1000 ms after the open callback, on the looper this Handler was
        // created on. context and paramMap are final so the Runnable can capture them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = JSON.parseObject(paramMap);
                // The null check covers a parse that yields no object; with no "url" key, opening
                // the notification leads nowhere.
                if (obj != null && obj.containsKey("url")) {
                    Nav.from(context).to(obj.getString("url"));
                }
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

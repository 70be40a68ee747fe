/*
 * Receives Alibaba Cloud push callbacks as a MessageReceiver subclass. Every override first calls
 * the SDK's own handler and then logs. Only two callbacks act beyond that. A data message's
 * content is posted on the JMFBus event bus as a live-message event for the live detail screen. A
 * tapped notification's parameter string is parsed as JSON, and its "url" value, if present, is
 * opened through Nav.
 */
package org.belsaria.pashanhu.biz.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import org.belsaria.pashanhu.biz.prairie.liveshow.LiveDetailFragment;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFBus;

/**
 * 自定义接收消息的BroadcastReceiver
 */
public class AliMsgReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String TAG = "AliMsgReceiver";

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // The super call comes first so the SDK's default handling runs before the event is
        // posted.
        super.onMessage(context, cPushMessage);

        Log.d(TAG,
                "AliMsgReceiver.onMessage| " + cPushMessage.getTitle() + cPushMessage.getContent());

        // Only the content string is forwarded to subscribers; the title appears in the log but is
        // dropped from the event.
        JMFBus.get().post(new LiveDetailFragment.ReceiveLiveMessageEvent(cPushMessage.getContent()));
    }

    @Override
    protected void onNotification(Context context, String title, String summary,
            Map<String, String> extraMap) {
        super.onNotification(context, title, summary, extraMap);
        Log.d("DEBUG", "onNotification: " + title + "|" + summary);
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary,
            String paramMap) {
        super.onNotificationOpened(context, title, summary, paramMap);
        Log.d("DEBUG", "onNotificationOpened: " + title + ", " + summary + ", " + paramMap);

        // The parameter map arrives as one JSON text rather than a Map, so it has to be parsed
        // before any key can be read.
        JSONObject obj = JSON.parseObject(paramMap);
        // The null check covers a parse that yields no object; without a "url" key the tap only
        // logs and opens nothing.
        if (obj != null && obj.containsKey("url")) {
            // Nav decides which screen the url leads to; this receiver passes the string through
            // unchanged.
            Nav.open(context, obj.getString("url"));
        }
    }

    /**
     * 无动作通知点击回调。当在后台或阿里云控制台指定的通知动作为无跳转时， 点击通知不启动任何界面。
     */
    @Override protected void onNotificationClickedWithNoAction(Context context, String title,
            String summary, String extraMap) {
        super.onNotificationClickedWithNoAction(context, title, summary, extraMap);
        Log.d("DEBUG", "onNotificationClickedWithNoAction: " + title + "|" + summary);
    }

    /**
     * 通知删除回调
     */
    @Override protected void onNotificationRemoved(Context context, String messageId) {
        super.onNotificationRemoved(context, messageId);
        Log.d("DEBUG", "onNotificationRemoved: " + messageId + "|");
    }

    /**
     * 应用内收到通知的回调
     */
    @Override protected void onNotificationReceivedInApp(Context context, String title,
            String summary, Map<String, String> extraMap, int openType, String openActivity,
            String openUrl) {
        super.onNotificationReceivedInApp(context, title, summary, extraMap, openType, openActivity,
                openUrl);
        Log.d("DEBUG", "onNotificationReceivedInApp: " + title + "|");
    }
}

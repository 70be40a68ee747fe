/*
 * Handles taps on the notifications that AliMsgReceiver posts on API 26 and later, passing the url
 * extra from the tap intent to Nav for routing.
 */
package org.belsaria.pashanhu.message.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import im.ycz.zrouter.Nav;

@RequiresApi(api = Build.VERSION_CODES.O)
public class OreoNotificationOpenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Nav.from(context).to(intent.getStringExtra("url"));
    }
}

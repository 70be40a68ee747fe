/*
 * Route handler that opens the text share board with the request's "text" parameter when the
 * request context is an AppCompatActivity. It returns true, marking the route handled, even when
 * no board is shown.
 */
package org.belsaria.pashanhu.share;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRouteHandler;

public class ShareRouteHandler implements ZRouteHandler {
    @Override
    public boolean handle(ZRequest request) {
        String text = request.getParam("text");
        if (request.getContext() instanceof AppCompatActivity) {
            JMFShareSDK.shareText((Activity) request.getContext(), text);
        }
        return true;
    }
}

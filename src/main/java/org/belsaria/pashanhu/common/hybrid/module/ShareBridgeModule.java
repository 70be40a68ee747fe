/*
 * Shares a link with title and content through JMFShareSDK, using the app's square launcher icon
 * as the thumbnail.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import android.app.Activity;
import android.graphics.BitmapFactory;

import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.share.JMFShareSDK;

public class ShareBridgeModule extends JsBridgeModule {
    @JsApi
    public void share(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = com.alibaba.fastjson.JSON.parseObject(request.getData());
        // The request's context is cast to Activity, so it must be one or the cast throws.
        JMFShareSDK.shareLink((Activity) request.getContext(), dataJson.getString("link"), dataJson.getString("title"), dataJson.getString("content"),
                BitmapFactory.decodeResource(request.getContext().getResources(), R.drawable.ic_launcher_square));
    }
}

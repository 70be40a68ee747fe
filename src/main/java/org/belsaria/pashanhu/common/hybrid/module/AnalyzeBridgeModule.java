/*
 * Forwards an analytics event from web script to MobclickAgent, using the request's point as the
 * event id and its attr object as string attributes.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class AnalyzeBridgeModule extends JsBridgeModule {
    @JsApi
    public void monitor(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String point = dataJson.getString("point");
        Gson gson = new Gson();
        com.alibaba.fastjson.JSONObject attrJson = dataJson.getJSONObject("attr");
        // attr is re-serialized and parsed with Gson into a String map, e.g. {"page":"home"}
        // becomes one entry; a missing attr leaves the map null.
        Map<String, String> attrMap = attrJson == null ? null : gson.<Map<String, String>>fromJson(attrJson.toString(), new TypeToken<HashMap<String, String>>(){}.getType());
        // An event is sent only with a non-empty point and at least one attribute; otherwise the
        // callback receives a plain error text.
        if (!TextUtils.isEmpty(point) && attrMap != null && !attrMap.isEmpty()) {
            MobclickAgent.onEvent(request.getContext(), point, attrMap);
        } else {
            request.getCallback().callback("JsBridge: data for monitor not valid");
        }
    }
}

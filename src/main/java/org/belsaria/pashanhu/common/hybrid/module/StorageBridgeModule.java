/*
 * Gives web script a persistent key-value store backed by Hawk: setData saves a value under a key
 * and getData reads it back. Both reject an empty or missing key with code -2. getData reports an
 * unknown key with code 1010 instead of returning null.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridge;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class StorageBridgeModule extends JsBridgeModule {
    @JsApi
    public void setData(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String key = dataJson.getString("key");
        // value is read as a string, so a JSON number 5 is stored as "5".
        String value = dataJson.getString("value");
        if (!TextUtils.isEmpty(key)) {
            Hawk.put(key, value);
            JSBridgeResponse response = new JSBridgeResponse(true);
            request.getCallback().callback(response);
        } else {
            JSBridgeResponse response = new JSBridgeResponse(false);
            response.setCode(-2);
            response.setMessage("Key 不能为空");
            request.getCallback().callback(response);
        }
    }

    @JsApi
    public void getData(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String key = dataJson.getString("key");
        JsBridge.NativeReturnCallback callback = request.getCallback();
        if (!TextUtils.isEmpty(key)) {
            // contains is checked first so that an unknown key gets code 1010 rather than a null
            // payload.
            if (Hawk.contains(key)) {
                Object value = Hawk.get(key);
                JSBridgeResponse response = new JSBridgeResponse(value);
                callback.callback(response);
            } else {
                JSBridgeResponse response = new JSBridgeResponse(false);
                response.setCode(1010);
                response.setMessage("键值不存在");
                callback.callback(response);
            }
        } else {
            JSBridgeResponse response = new JSBridgeResponse(false);
            response.setCode(-2);
            response.setMessage("Key 不能为空");
            callback.callback(response);
        }
    }
}

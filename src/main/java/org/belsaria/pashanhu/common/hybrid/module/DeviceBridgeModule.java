/*
 * Answers web-script queries for device facts and network type, and vibrates the device. The two
 * query handlers pack their answer in a JSBridgeResponse and hand it to the request's callback,
 * while vibrate sends nothing back.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.common.utils.NetworkUtil;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class DeviceBridgeModule extends JsBridgeModule {
    @JsApi
    public void getDeviceInfo(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        result.put("os", "Android");
        result.put("version", Build.VERSION.RELEASE);
        // versionNumber is the integer API level, while version is the release string.
        result.put("versionNumber", Build.VERSION.SDK_INT);
        result.put("brand", Build.MANUFACTURER);
        result.put("model", Build.MODEL);
        JSBridgeResponse response = new JSBridgeResponse(result);
        request.getCallback().callback(response);
    }

    @JsApi
    public void vibrate(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject paramJson = request.getDataAsJson();
        // duration is in milliseconds; without a duration key the device vibrates for 300 ms.
        long duration = 300; //默认时长
        if (paramJson.containsKey("duration")) {
            duration = paramJson.getInteger("duration");
        }
        Vibrator v = (Vibrator) Globals.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Android O and later take a one-shot VibrationEffect at default amplitude; older releases
        // use the plain millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(duration);
        }
    }

    @JsApi
    public void getNetworkType(JSBridgeRequest request) {
        NetworkUtil.NetworkType networkType = NetworkUtil.getNetworkType(request.getContext());
        String resultStr;
        // Anything other than mobile or Wi-Fi, including no connection at all, is reported as NO.
        if (networkType == NetworkUtil.NetworkType.MOBILE) {
            resultStr = "Cellular";
        } else if (networkType == NetworkUtil.NetworkType.WIFI) {
            resultStr = "WIFI";
        } else {
            resultStr = "NO";
        }
        JSBridgeResponse response = new JSBridgeResponse(resultStr);
        request.getCallback().callback(response);
    }
}

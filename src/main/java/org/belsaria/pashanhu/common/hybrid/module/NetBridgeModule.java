/*
 * Lets web script issue GET and POST calls through JMFApi.general() with a url and a params
 * object. Each call runs on an IO thread, and its result is wrapped in a JSBridgeResponse and sent
 * to the callback on the main thread.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.core.ApiExceptionConsumer;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class NetBridgeModule extends JsBridgeModule {
    @JsApi
    public void httpGet(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String url = dataJson.getString("url");
        com.alibaba.fastjson.JSONObject params = dataJson.getJSONObject("params");
        // Errors go to ApiExceptionConsumer, so the request's callback is invoked only on success.
        JMFApi.general().get(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> request.getCallback().callback(new JSBridgeResponse(result)),
                        new ApiExceptionConsumer());
    }

    @JsApi
    public void httpPost(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String url = dataJson.getString("url");
        com.alibaba.fastjson.JSONObject params = dataJson.getJSONObject("params");
        // Same flow as httpGet; only the HTTP verb differs.
        JMFApi.general().post(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> request.getCallback().callback(new JSBridgeResponse(result)),
                        new ApiExceptionConsumer());
    }
}

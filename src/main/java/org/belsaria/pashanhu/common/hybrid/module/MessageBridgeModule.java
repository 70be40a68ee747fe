/*
 * Exposes a sendMessage call to the JavaScript bridge. It reads msg, resource_id and resource_type
 * from the request's JSON data, checks them, sends them through JMFApi.sendMessage and reports the
 * outcome to the page through the request callback.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.observers.DisposableObserver;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class MessageBridgeModule extends JsBridgeModule {

    @JsApi
    public void sendMessage(JSBridgeRequest request) {
        JSONObject param = JSON.parseObject(request.getData());
        String msg = param.getString("msg");
        String resourceId = param.getString("resource_id");
        String resourceType = param.getString("resource_type");
        // If any of the three fields is missing or empty, the callback gets an error string and
        // nothing is sent.
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(resourceType)) {
            request.getCallback().callback("JsBridge: data for sendMessage not valid");
        } else {
            // resource_id must be a decimal number, since Long.valueOf throws
            // NumberFormatException otherwise. Success answers true; failure answers false and
            // shows the error message as a long toast.
            JMFApi.sendMessage(msg, Long.valueOf(resourceId), resourceType).subscribe(new DisposableObserver<APIResult>() {
                @Override
                public void onNext(APIResult apiResult) {
                    request.getCallback().callback(true);
                }

                @Override
                public void onError(Throwable e) {
                    request.getCallback().callback(false);
                    Toast.makeText(request.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}

package org.belsaria.pashanhu.message;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.message.data.MessageRepository;

public class MessageBridgeModule extends JsBridgeModule {

    /**
     * Expects JSON data with msg, resource_id and resource_type. It answers true on success, false
     * on a failed send, or an error string when a field is empty.
     */
    @JsApi
    public void sendMessage(JSBridgeRequest bridgeRequest) {

        JSONObject param = JSON.parseObject(bridgeRequest.getData());
        String msg = param.getString("msg");
        String resourceId = param.getString("resource_id");
        String resourceType = param.getString("resource_type");

        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(resourceType)) {
            bridgeRequest.getCallback().callback("JsBridge: data for sendMessage not valid");

            return;
        }

        // resource_id must be a decimal number; otherwise the error string is answered before any
        // request is made.
        Long id;
        try {
            id = Long.valueOf(resourceId);
        } catch (NumberFormatException e) {
            bridgeRequest.getCallback().callback("JsBridge: data for sendMessage not valid");

            return;
        }

        MessageRepository.getInstance().sendMessage(msg, id, resourceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    bridgeRequest.getCallback().callback(true);
                }, new ExceptionAction() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);

                        bridgeRequest.getCallback().callback(false);

                        // This runs on the main thread because of observeOn, which the Toast
                        // requires.
                        Toast.makeText(bridgeRequest.getContext(), throwable.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }
}

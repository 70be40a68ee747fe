package org.belsaria.pashanhu.hybrid.bridge;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Base of every JS bridge module. {@link JsBridge#registerModule(Class)} registers each method
 * annotated with {@link JsApi}; a new instance (public no-arg constructor) handles each call.
 */
public abstract class JsBridgeModule {

    /**
     * One call from JavaScript: the raw data string, the callback that answers the page and the
     * Activity that hosts the web view.
     */
    public static class JSBridgeRequest {
        private final String data;
        private final JsBridge.NativeReturnCallback callback;
        private final Activity context;

        public JSBridgeRequest(String data, JsBridge.NativeReturnCallback callback, Activity context) {
            this.data = data;
            this.callback = callback;
            this.context = context;
        }

        public String getData() {
            return data;
        }

        /**
         * The data parsed as a JSON object; empty data gives an empty object.
         */
        public JSONObject getDataAsJson() {
            JSONObject json = data == null || data.isEmpty() ? null : JSON.parseObject(data);
            return json == null ? new JSONObject() : json;
        }

        public JsBridge.NativeReturnCallback getCallback() {
            return callback;
        }

        public Activity getContext() {
            return context;
        }
    }

    /**
     * Answer to a call, sent to JavaScript as JSON: {"code":0,"message":"","data":...}.
     */
    public static class JSBridgeResponse {
        private int code;
        private String message;
        private Object data;

        public JSBridgeResponse(Object data) {
            this(0, "", data);
        }

        public JSBridgeResponse(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getData() {
            return data;
        }
    }
}

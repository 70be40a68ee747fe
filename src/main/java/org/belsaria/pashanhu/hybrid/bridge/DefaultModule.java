/*
 * Exposes JavaScript-callable operations: a short toast, a two-button alert dialog, key-value
 * saving and lookup, and an app-presence check. Each one receives a JSBridgeRequest holding the
 * raw data string, the reply callback and the Activity. JsBridge.registerModule picks up the
 * @JsApi methods and runs each call on the UI thread against a new instance, so no instance state
 * survives between calls. Storage goes through the adapter held by Hodor.
 */
package org.belsaria.pashanhu.hybrid.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.belsaria.pashanhu.hybrid.Hodor;
import org.belsaria.pashanhu.hybrid.utils.KVStorageAdapter;

public class DefaultModule extends JsBridgeModule {
    /**
     * Shape of the JSON sent to alertDialog; fastjson fills these public fields by name, and any
     * field the page leaves out stays null.
     */
    private static class JSDialogData {
        public String title;
        public String message;
        public String positive;
        public String negative;
    }

    /**
     * 显示短时间长度的 Toast
     * @param request Request
     */
    @JsApi
    public void toast(JSBridgeRequest request) {
        // The data string is shown as is, without JSON parsing, and no reply is sent back.
        String text = request.getData();
        Toast.makeText(request.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示警告对话框
     * @param request
     */
    @JsApi
    public void alertDialog(final JSBridgeRequest request) {
        JSDialogData data = JSON.parseObject(request.getData(), JSDialogData.class);

        // Empty button labels fall back to defaults, so {"title":"Hi","message":"Go?"} gives
        // buttons labelled 确定 and 取消.
        AlertDialog alertDialog = new AlertDialog.Builder(request.getContext())
                .setTitle(data.title)
                .setMessage(data.message)
                .setPositiveButton(TextUtils.isEmpty(data.positive) ? "确定" : data.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button answers true and the negative false, so the page
                        // learns which was pressed; requests sent without a callbackId get no
                        // answer.
                        if (request.getCallback() != null) {
                            request.getCallback().callback(new JSBridgeResponse(true));
                        }
                    }
                })
                .setNegativeButton(TextUtils.isEmpty(data.negative) ? "取消" : data.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (request.getCallback() != null) {
                            request.getCallback().callback(new JSBridgeResponse(false));
                        }
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * 保存数据
     * @param request
     */
    @JsApi
    public void saveData(JSBridgeRequest request) {
        // Each top-level key is stored on its own, so {"a":1,"b":"x"} calls save("a",1) and then
        // save("b","x"); nested objects are passed as fastjson values.
        JSONObject json = JSON.parseObject(request.getData());

        KVStorageAdapter adapter = Hodor.getInstance().getKVStorageAdapter();
        for (Map.Entry<String, Object> item: json.entrySet()) {
            // When no adapter is set, every entry is skipped and nothing is reported back.
            if (adapter != null) {
                adapter.save(item.getKey(), item.getValue());
            }
        }
    }

    /**
     * 获取保存的数据
     * @param request
     */
    @JsApi
    public void getData(JSBridgeRequest request) {
        // The data string is the key itself, not JSON.
        String key = request.getData();
        KVStorageAdapter adapter = Hodor.getInstance().getKVStorageAdapter();
        if (adapter != null && adapter.contains(key)) {
            Object value = adapter.get(key);
            JsBridge.NativeReturnCallback callback = request.getCallback();
            // The value's runtime type picks the callback overload, so the page gets a number,
            // boolean or string directly; any other type, such as a Long, is wrapped in a
            // JSBridgeResponse.
            if (value instanceof String) {
                callback.callback((String) value);
            } else if (value instanceof Boolean) {
                callback.callback((boolean) value);
            } else if (value instanceof Integer) {
                callback.callback((int) value);
            } else if (value instanceof Float) {
                callback.callback((float) value);
            } else if (value instanceof Double) {
                callback.callback((double) value);
            } else if (value instanceof JSBridgeResponse) {
                callback.callback((JSBridgeResponse) value);
            } else {
                callback.callback(new JSBridgeResponse(value));
            }
        } else {
            // Reached both when no adapter is set and when the key is absent; in either case the
            // page receives a response wrapping null.
            Log.e("JsBridge", "No KVStorageAdapter has been set, please use Hodor to set a key-value adapter");
            request.getCallback().callback(new JSBridgeResponse(null));
        }
    }

    /**
     * 是否运行在 App 中，始终返回 true
     * @param request
     */
    @JsApi(name = "isapp")
    public void isApp(JSBridgeRequest request) {
        // Registered under the annotation name isapp, so the page must call it by that lowercase
        // name.
        request.getCallback().callback(true);
    }
}

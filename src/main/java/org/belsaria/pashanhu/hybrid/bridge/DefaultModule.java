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
    private static class JSDialogData {
        public String title;
        public String message;
        public String positive;
        public String negative;
    }

    /**
     * 显示短时间长度的 Toast
     * @param response Request
     */
    @JsApi
    public void toast(JSBridgeRequest response) {
        String text = response.getData();
        Toast.makeText(response.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示警告对话框
     * @param resp
     */
    @JsApi
    public void alertDialog(final JSBridgeRequest resp) {
        JSDialogData data = JSON.parseObject(resp.getData(), JSDialogData.class);

        AlertDialog alertDialog = new AlertDialog.Builder(resp.getContext())
                .setTitle(data.title)
                .setMessage(data.message)
                .setPositiveButton(TextUtils.isEmpty(data.positive) ? "确定" : data.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resp.getCallback() != null) {
                            resp.getCallback().callback(new JSBridgeResponse(true));
                        }
                    }
                })
                .setNegativeButton(TextUtils.isEmpty(data.negative) ? "取消" : data.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resp.getCallback() != null) {
                            resp.getCallback().callback(new JSBridgeResponse(false));
                        }
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * 保存数据
     * @param response
     */
    @JsApi
    public void saveData(JSBridgeRequest response) {
        JSONObject json = JSON.parseObject(response.getData());

        KVStorageAdapter adapter = Hodor.getInstance().getKVStorageAdapter();
        for (Map.Entry<String, Object> item: json.entrySet()) {
            if (adapter != null) {
                adapter.save(item.getKey(), item.getValue());
            }
        }
    }

    /**
     * 获取保存的数据
     * @param response
     */
    @JsApi
    public void getData(JSBridgeRequest response) {
        String key = response.getData();
        KVStorageAdapter adapter = Hodor.getInstance().getKVStorageAdapter();
        if (adapter != null && adapter.contains(key)) {
            Object value = adapter.get(key);
            JsBridge.NativeReturnCallback callback = response.getCallback();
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
            }
        } else {
            Log.e("JsBridge", "No KVStorageAdapter has been set, please use Hodor to set a key-value adapter");
        }
    }

    /**
     * 是否运行在 App 中，始终返回 true
     * @param response
     */
    @JsApi(name = "isapp")
    public void isApp(JSBridgeRequest response) {
        response.getCallback().callback(true);
    }
}

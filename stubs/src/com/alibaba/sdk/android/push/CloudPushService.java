// Stand-in for the Aliyun mobile push SDK's push service (the vendor SDK is not served by any
// registry). register() gives this install a device id (kept in SharedPreferences), bindAccount()
// records the account pushes are addressed to; both report at once through the CommonCallback.
// No network: a run delivers pushes as broadcasts (see MessageReceiver).
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private static final CloudPushService INSTANCE = new CloudPushService();

    private String deviceId;
    private String account;

    public static CloudPushService getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, CommonCallback callback) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("cloud_push_service", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    public synchronized void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            if (callback != null) {
                callback.onFailed("NOT_REGISTERED", "register() must succeed before bindAccount()");
            }
            return;
        }
        this.account = account;
        if (callback != null) {
            callback.onSuccess(account);
        }
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    /** The account last bound, so a run can see which user the pushes go to. */
    public synchronized String getAccount() {
        return account;
    }
}

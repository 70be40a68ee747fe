/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.callback.InitResultCallback;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;

import java.util.HashMap;
import java.util.Map;

public class OpenAccountSDK {

    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    /**
     * Sets up the services; the callback runs on the main thread afterwards.
     */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        Context app = context.getApplicationContext();
        AccountStore store = new AccountStore(app);
        synchronized (sServices) {
            sServices.clear();
            sServices.put(SessionManagerService.class, new SessionManagerService(store));
            sServices.put(OpenAccountService.class, new OpenAccountService(store));
            sServices.put(OauthService.class, new OauthService(store));
            sServices.put(OpenAccountUIService.class, new OpenAccountUIService());
            sServices.put(AccountStore.class, store);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * @return the service, or null before asyncInit
     */
    public static <T> T getService(Class<T> clazz) {
        synchronized (sServices) {
            return clazz.cast(sServices.get(clazz));
        }
    }
}

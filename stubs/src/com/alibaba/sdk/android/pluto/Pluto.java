/*
 * Stand-in for the Alibaba Pluto bean container of the OpenAccount SDK, which no package registry
 * serves. Beans are the OpenAccount stand-in's services.
 */
package com.alibaba.sdk.android.pluto;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;

public class Pluto {

    public static final Pluto DEFAULT_INSTANCE = new Pluto();

    public <T> T getBean(Class<T> clazz) {
        return OpenAccountSDK.getService(clazz);
    }
}

/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}

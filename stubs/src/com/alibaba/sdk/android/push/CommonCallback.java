// Stand-in for the Aliyun mobile push SDK's result callback (the vendor SDK is not served by any
// registry).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}

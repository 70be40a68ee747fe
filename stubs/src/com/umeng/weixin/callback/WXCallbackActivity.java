// Stand-in for the Umeng share SDK's WeChat result activity (not served by any registry). WeChat
// opens the app's wxapi.WXEntryActivity with the result of a request the app sent through the
// served WeChat SDK; this hands the intent to that SDK, keeps the last response and closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    private static BaseResp lastResponse;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PlatformConfig.getAppId(PlatformConfig.WEIXIN), false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        synchronized (WXCallbackActivity.class) {
            lastResponse = resp;
        }
    }

    /** The last response WeChat sent back, or null. */
    public static synchronized BaseResp getLastResponse() {
        return lastResponse;
    }
}

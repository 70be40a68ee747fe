package org.belsaria.pashanhu.common.poplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import org.belsaria.pashanhu.common.hybrid.module.NetBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.UIBridgeModule;
import org.belsaria.pashanhu.hybrid.Hodor;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;

/**
 * A translucent layer over the current screen that shows one web page (usually a local weapp
 * page) in a Hodor web view. The page draws its own dimmed backdrop and closes the layer through
 * the bridge call closeWindow; back closes it too.
 */
public class PopLayer extends Activity {
    private static final String EXTRA_URL = "url";

    private HodorWebView mWebView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, PopLayer.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new HodorWebView(this);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        Hodor.getInstance().injectGlobalBridgeModules(mWebView);
        mWebView.registerBridgeModule(UIBridgeModule.class);
        mWebView.registerBridgeModule(NetBridgeModule.class);
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}

/*
 * Binds the web view with ButterKnife when the view is created, sets the title and loads the
 * bundled test page. It unbinds when the view is destroyed.
 */
package org.belsaria.pashanhu.biz.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;

/**
 * JS-API test page: a bundled page that calls the bridge handlers of a plain HodorWebView and
 * shows what they answer.
 */
public class DebugH5Page extends NativePage {
    static final String URL = "file:///android_asset/debug/jsapi.html";

    @BindView(R.id.webview)
    HodorWebView mWebview;

    private Unbinder unbinder;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_debug_h5;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before loadUrl, since mWebview is null until then.
        unbinder = ButterKnife.bind(this, view);
        updateTitle("JS 接口");
        mWebview.loadUrl(URL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields, so the next view creation binds afresh.
        unbinder.unbind();
    }
}

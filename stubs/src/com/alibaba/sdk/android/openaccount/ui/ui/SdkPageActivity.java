/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.ui.widget.TitleBar;

/**
 * Base of the SDK pages: the layout and its views are looked up by name, so an app can supply its
 * own layout through getLayoutName() as long as it keeps the view ids.
 */
public abstract class SdkPageActivity extends Activity {

    protected TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier(getLayoutName(), "layout", getPackageName()));
        titleBar = (TitleBar) findViewById("title_bar");
    }

    protected abstract String getLayoutName();

    public View findViewById(String idName) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    protected String textOf(String idName) {
        return ((TextView) findViewById(idName)).getText().toString().trim();
    }

    protected void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected AccountStore store() {
        return OpenAccountSDK.getService(AccountStore.class);
    }

    protected static boolean isMobile(String text) {
        return text.matches("1\\d{10}");
    }
}

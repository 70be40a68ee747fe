/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Where the third-party app would ask the user to authorize: the user names the third-party
 * account ("user" tag) and taps "authorize" or "cancel". The result goes back to the activity that
 * called OauthService.oauth.
 */
public class OauthAuthorizeActivity extends Activity {

    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_USER = "user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_PLATFORM) + " 授权登录");
        title.setTextSize(20);
        root.addView(title);

        final EditText user = new EditText(this);
        user.setHint("账号");
        user.setTag("user");
        root.addView(user);

        Button authorize = new Button(this);
        authorize.setText("授权");
        authorize.setTag("authorize");
        authorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = user.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(OauthAuthorizeActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER, name));
                finish();
            }
        });
        root.addView(authorize);

        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setTag("cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }
}

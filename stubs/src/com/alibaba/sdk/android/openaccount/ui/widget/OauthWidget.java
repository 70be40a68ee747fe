/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alibaba.sdk.android.openaccount.ui.LayoutMapping;

/**
 * Third-party login entries on the login page: shows the layout the app put in place through
 * LayoutMapping; the login page wires its buttons by id name.
 */
public class OauthWidget extends FrameLayout {

    public OauthWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        Integer layout = LayoutMapping.get(OauthWidget.class);
        if (layout != null) {
            inflate(context, layout, this);
        }
    }
}

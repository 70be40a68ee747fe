package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.belsaria.pashanhu.uikit.StylishEditText;

/**
 * The login form's edit text: uikit's StylishEditText under the name the login layouts and
 * PasswordEditText use.
 */
public class StylishBorderEditText extends StylishEditText {

    public StylishBorderEditText(Context context) {
        super(context);
    }

    public StylishBorderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StylishBorderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

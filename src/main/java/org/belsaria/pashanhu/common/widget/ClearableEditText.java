package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.belsaria.pashanhu.uikit.StylishEditText;

/**
 * Underlined edit text with a clear icon at the right end while it holds text. A layout can still
 * turn the icon off with showClearIndicator="false".
 */
public class ClearableEditText extends StylishEditText {

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Read by super.init as the default of showClearIndicator.
        mShowClearIndicator = true;
        super.init(context, attrs, defStyleAttr);
    }
}

package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * StylishEditText under the name the publish page's layout uses; its text changes come from
 * getTextWatchObservable().
 */
public class RxEditText extends StylishEditText {

    public RxEditText(Context context) {
        super(context);
    }

    public RxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RxEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

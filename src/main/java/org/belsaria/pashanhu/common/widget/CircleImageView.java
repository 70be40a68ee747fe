package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Same view as uikit's CircleImageView, kept under the name older screens import.
 */
public class CircleImageView extends org.belsaria.pashanhu.uikit.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

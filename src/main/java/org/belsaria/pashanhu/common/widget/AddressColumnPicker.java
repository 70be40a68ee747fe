package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One column (province, city or area) of {@link AddressWheelView}: a {@link JMFNumberPicker}.
 */
public class AddressColumnPicker extends JMFNumberPicker {

    public AddressColumnPicker(Context context) {
        super(context);
    }

    public AddressColumnPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressColumnPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

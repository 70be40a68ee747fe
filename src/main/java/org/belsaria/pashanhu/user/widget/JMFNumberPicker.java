/*
 * Forwards each of its three constructors unchanged to the common picker, so layouts that inflate
 * this class name get exactly the common picker's behaviour.
 */
package org.belsaria.pashanhu.user.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The user module's name for {@link org.belsaria.pashanhu.common.widget.JMFNumberPicker}.
 */
public class JMFNumberPicker extends org.belsaria.pashanhu.common.widget.JMFNumberPicker {

    public JMFNumberPicker(Context context) {
        super(context);
    }

    public JMFNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMFNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

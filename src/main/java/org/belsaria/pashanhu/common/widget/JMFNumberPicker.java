package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker whose selection divider colour can be set from a colour resource.
 */
public class JMFNumberPicker extends NumberPicker {

    public JMFNumberPicker(Context context) {
        super(context);
    }

    public JMFNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMFNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The platform keeps the divider in the private field mSelectionDivider and offers no setter,
     * so the field is replaced with a drawable of the given colour.
     */
    public void setDividerColor(@ColorRes int colorRes) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(this, new ColorDrawable(ContextCompat.getColor(getContext(), colorRes)));
            invalidate();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
